package dornevex.stickman.desktop;

import java.util.LinkedHashSet;
import java.util.Set;

import dornevex.stickman.ActionResolver;

/**
 * Stand-in for the platform's game services (sign-in, leaderboard, achievements, analytics and
 * the rating prompt), which can't be had on the desktop. It keeps the sign-in state, the best
 * score and the unlocked achievements, and prints one line for every call with what it got.
 */
public class StandInActionResolver implements ActionResolver
{
	private boolean signedIn = false;
	private int bestScore = 0;
	private final Set<String> achievements = new LinkedHashSet<String>();

	@Override
	public void sendData(float meters, float slide, int jumps, float best)
	{
		System.out.println("sendData: meters=" + meters + " slide=" + slide + " jumps=" + jumps + " best=" + best);
		if( signedIn )
		{
			submitScoreGPGS((int)best);
		}
	}

	@Override
	public void sendNagScreen()
	{
		System.out.println("sendNagScreen: asking the player to rate the game");
	}

	@Override
	public void loginGPGS()
	{
		signedIn = true;
		System.out.println("loginGPGS: signed in");
	}

	@Override
	public boolean getSignedInGPGS()
	{
		System.out.println("getSignedInGPGS: " + signedIn);
		return signedIn;
	}

	@Override
	public void submitScoreGPGS(int score)
	{
		bestScore = Math.max(bestScore, score);
		System.out.println("submitScoreGPGS: score=" + score + " best=" + bestScore);
	}

	@Override
	public void unlockAchievementGPGS(String achievementId)
	{
		achievements.add(achievementId);
		System.out.println("unlockAchievementGPGS: " + achievementId);
	}

	@Override
	public void getLeaderboardGPGS()
	{
		System.out.println("getLeaderboardGPGS: best score " + bestScore);
	}

	@Override
	public void getAchievementsGPGS()
	{
		System.out.println("getAchievementsGPGS: unlocked " + achievements);
	}

	@Override
	public void sendAnalytics(String event)
	{
		System.out.println("sendAnalytics: " + event);
	}
}
