package unnamed;

/**
 * Stand-in for the ad SDK's request settings; the game passes none, so it holds nothing.
 */
public class AdSettings
{
}
