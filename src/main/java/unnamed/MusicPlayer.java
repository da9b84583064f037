package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	public static final String[] trackNames = { "attack2", "battlelose", "BattleWin", "boom", "dizzy", "ending", "gatedown",
			"heal", "herbaltreat", "missattack", "opening", "pageturn", "pick", "powerup", "thinkout", "bar bg", "battle bg",
			"evil", "attack1" };

	private Player player;

	public MusicPlayer() {
		player = null;
	}

	public final void playTrack(int index, int loopCount) {
		// index must lie within trackNames.
		String resourcePath = "/music/" + trackNames[index] + ".mid";

		InputStream stream = null;
		try {
			// The previous player is closed first so only one track plays at a time. Failures,
			// including a missing file, are ignored, but the stream is still closed.
			if(player != null) {
				player.close();
			}

			stream = getClass().getResourceAsStream(resourcePath);
			player = Manager.createPlayer(stream, "audio/midi");
			player.setLoopCount(loopCount);
			player.start();
			stream.close();
		} catch(Exception e) {
			try {
				if(stream != null) {
					stream.close();
				}
			} catch(Exception ee) {
			}
		}
	}

	public final void stop() {
		try {
			if(player != null) {
				player.close();
			}
		} catch(Exception ee) {
		}
	}
}
