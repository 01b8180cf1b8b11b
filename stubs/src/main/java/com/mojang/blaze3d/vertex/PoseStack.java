// Stand-in for Minecraft's PoseStack, written for this project's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Only a translation stack: GUI drawing here never rotates or scales. */
public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] current = new float[3];

    public void pushPose() {
        stack.push(current.clone());
    }

    public void popPose() {
        current = stack.pop();
    }

    public void translate(float x, float y, float z) {
        current[0] += x;
        current[1] += y;
        current[2] += z;
    }

    public float offsetX() {
        return current[0];
    }

    public float offsetY() {
        return current[1];
    }
}
