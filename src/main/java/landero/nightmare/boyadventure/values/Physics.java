package landero.nightmare.boyadventure.values;

/**
 * Gravity constants only, all compile-time floats.
 */
public class Physics {
    //values for objects without players
    public static final float OBJ_GRAVITY = 15f;

    //values for the player
    public static final float PLAYER_GRAVITY = 25f;
    /**
     * Exceeds PLAYER_GRAVITY, 30 against 25.
     */
    public static final float HIGH_VERT_GRAV  = 30f;
}
