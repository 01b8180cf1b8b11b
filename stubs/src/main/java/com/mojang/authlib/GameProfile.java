// Stand-in for Minecraft's GameProfile, written for this project's callers.
package com.mojang.authlib;

public class GameProfile {
}
