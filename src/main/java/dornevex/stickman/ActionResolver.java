/*
 * Declares platform callbacks the game core calls: run stats, a nag screen, leaderboard and
 * achievement actions, and named analytics events.
 */
package dornevex.stickman;

public interface ActionResolver
{
	public void sendData(float meters,float slide,int jumps,float best);
	public void sendNagScreen();
	
	public void loginGPGS();
	public boolean getSignedInGPGS();
	public void submitScoreGPGS(int score);
	public void unlockAchievementGPGS(String achievementId);
	public void getLeaderboardGPGS();
	public void getAchievementsGPGS();
	
	public void sendAnalytics( String Event );
}
