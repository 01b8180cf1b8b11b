// Stand-in for Minecraft's FoodData, written for this project's callers.
package net.minecraft.world.food;

/** Hunger (0-20) and saturation (never above hunger). */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0.0F, Math.min(foodLevel, saturationLevel + saturation));
    }

    /** Saturation gained is nutrition * modifier * 2. */
    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, nutrition * saturationModifier * 2.0F);
    }

    public void eat(FoodProperties food) {
        add(food.nutrition(), food.saturation());
    }

    /** Every 4 exhaustion takes a point of saturation, or of food once saturation is gone. */
    public void addExhaustion(float exhaustion) {
        for (exhaustionLevel = Math.min(40.0F, exhaustionLevel + exhaustion); exhaustionLevel >= 4.0F; exhaustionLevel -= 4.0F) {
            if (saturationLevel > 0.0F) saturationLevel = Math.max(0.0F, saturationLevel - 1.0F);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }
}
