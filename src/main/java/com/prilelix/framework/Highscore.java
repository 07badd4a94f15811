/*
 * Keeps a best-first table of scores and names for each level, with a fixed number of places per
 * level; empty places hold score 0 and name "-". storeScore inserts into a level's list by
 * shifting lower entries down, and isHighscore checks a score against the last place. The getters
 * return "" or 0 for indices out of range. The whole table round-trips through a tagged string
 * (toString and fromString) and through a Bundle (saveState and restoreState). Both sides must use
 * the same levels and numberOfScores, because entries are looked up by those indices.
 */
package com.prilelix.framework;

import android.os.Bundle;
import android.util.Log;

public class Highscore {
	private int levels;
	private int numberOfScores;
	private final long defaultScore = 0l;

	public class Score {
		private long score;
		private String name;

		public Score() {
			reset();
		}

		public void reset() {
			score = defaultScore;
			name = "-";
		}

		public Score(long score, String name) {
			this.score = score;
			this.name = name;
		}

		public long getScore() {
			return score;
		}

		public String getName() {
			return name;
		}

		public void setScore(long score) {
			this.score = score;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	private Score[][] score;

	public Highscore(int levels, int numberOfScores) {
		this.levels = levels;
		this.numberOfScores = numberOfScores;

		// Every cell gets its own Score, so reset() and the getters never meet a null cell.
		score = new Score[levels][numberOfScores];
		for(int level = 0; level < levels; level++)
			for(int place = 0; place < numberOfScores; place++)
				score[level][place] = new Score();
	}

	public void reset() {
		for(int level = 0; level < levels; level++)
			for(int place = 0; place < numberOfScores; place++)
				score[level][place].reset();
	}

	public int getLevels() {
		return this.levels;
	}

	public int getNumberOfScores() {
		return this.numberOfScores;
	}

	public String getName(int levelNumber, int position) {
		if(levelNumber >= 0 && levelNumber < levels && position >= 0 && position < numberOfScores)
			return score[levelNumber][position].getName();
		else
			return "";
	}

	public long getScore(int levelNumber, int position) {
		if(levelNumber >= 0 && levelNumber < levels && position >= 0 && position < numberOfScores)
			return score[levelNumber][position].getScore();
		else
			return 0l;
	}

	public boolean fromString(String storedInfo) {
		boolean statusOK = false;

		String nameTag;
		String scoreTag;

		// Cheap size test before parsing: with 2 levels and 3 places the string needs at least 72
		// characters, otherwise the table is reset and false is returned.
		if(storedInfo.length() >= (levels * numberOfScores * 12)) { //Die Zeichenkette hat wahrscheinlich mindestens die richtige Größe (Ganz genau ist nicht möglich, da Namen auch leer sein können)
			statusOK = true;

			for(int levelNumber = 0; levelNumber < levels && statusOK; levelNumber++) {
				for(int place = 0; place < numberOfScores && statusOK; place++) {
					// Each entry is found by its own tag, so entry order in the string does not
					// matter; the score runs from the end of the tag to the next name marker or to
					// the end of the string.
					scoreTag = "ßßßßß" + String.valueOf(levelNumber) + "ßß" + String.valueOf(place) + "ßß";
					int scorePosition = storedInfo.indexOf(scoreTag);
					if(scorePosition >= 0) {
						scorePosition += scoreTag.length();
						int scoreEnd = storedInfo.indexOf("üüüüü", scorePosition);
						if(scoreEnd < 0)
							scoreEnd = storedInfo.length();
						try {
							score[levelNumber][place].setScore(Long.parseLong(storedInfo.substring(scorePosition, scoreEnd)));
						}
						catch(Exception exc) {
							// A non-numeric score clears statusOK, which stops both loops and
							// leads to the reset below.
							statusOK = false;
						}
					}
					else {
						statusOK = false;
					}

					nameTag = "üüüüü" + String.valueOf(levelNumber) + "üü" + String.valueOf(place) + "üü";
					int namePosition = storedInfo.indexOf(nameTag);
					if(namePosition >= 0) {
						namePosition += nameTag.length();
						// The name runs up to the next score marker, which is where toString
						// places the following entry.
						int nameEnd = storedInfo.indexOf("ßßßßß", namePosition);
						if(nameEnd < 0)
							nameEnd = storedInfo.length();

						score[levelNumber][place].setName(storedInfo.substring(namePosition, nameEnd));
					}
					else {
						statusOK = false;
					}

				}
			}
		}

		if(!statusOK) {
			// A failure also discards entries already parsed, leaving every place at 0 and "-".
			reset();
		}

		return statusOK;
	}

	@Override
	public String toString() {
		String scoreString = "";

		for(int levelNumber = 0; levelNumber < levels; levelNumber++) {
			for(int place = 0; place < numberOfScores; place++) {
				// For level 0, place 1, score 150 and name "-" this appends
				// ßßßßß0ßß1ßß150üüüüü0üü1üü-, the form that fromString reads back.
				scoreString += "ßßßßß" + String.valueOf(levelNumber) + "ßß" + String.valueOf(place) + "ßß" + String.valueOf(score[levelNumber][place].getScore());
				scoreString += "üüüüü" + String.valueOf(levelNumber) + "üü" + String.valueOf(place) + "üü" + score[levelNumber][place].getName();
			}
		}

		return scoreString;
	}

	public void restoreState(Bundle savedState) {
		for(int levelNumber = 0; levelNumber < levels; levelNumber++) {
			for(int place = 0; place < numberOfScores; place++) {
				// Keys join the level and place digits with no separator: level 1, place 2 reads
				// Score12 and Name12, matching saveState.
				score[levelNumber][place].setScore(savedState.getLong("Score" + String.valueOf(levelNumber) + String.valueOf(place)));
				score[levelNumber][place].setName(savedState.getString("Name" + String.valueOf(levelNumber) + String.valueOf(place)));
			}
		}
	}

	public Bundle saveState() {
		Bundle stateBundle = new Bundle();
		for(int levelNumber = 0; levelNumber < levels; levelNumber++) {
			for(int place = 0; place < numberOfScores; place++) {
				stateBundle.putLong("Score" + String.valueOf(levelNumber) + String.valueOf(place),
						score[levelNumber][place].getScore());
				stateBundle.putString("Name" + String.valueOf(levelNumber) + String.valueOf(place),
						score[levelNumber][place].getName());
			}
		}
		return stateBundle;
	}

	public boolean isHighscore(int levelNumber, long newScore) {
		boolean isHighscore = false;

		if(levelNumber >= 0 && levelNumber < levels) {
			// Only the last place is compared; with >= a tie still qualifies, as in storeScore,
			// which also inserts on equality.
			if(newScore >= score[levelNumber][numberOfScores - 1].getScore())
				isHighscore = true;
		}

		return isHighscore;
	}

	public void storeScore(int levelNumber, long newScore, String newName) {
		Log.i("HIGHSCORES", "Level: " + String.valueOf(levelNumber) + " - Score: " + String.valueOf(newScore) + " - Name: " + newName);
		if(levelNumber >= 0 && levelNumber < levels) {
			for(int place = 0; place < numberOfScores; place++) {
				// The first place the new score reaches or beats receives it, so it lands ahead of
				// older equal scores. With 300, 200, 100, a new 200 takes place 1, the old 200
				// moves to place 2 and 100 drops out. A score below every place leaves the table
				// unchanged.
				if(newScore >= score[levelNumber][place].getScore()) {
					// References shift from the bottom up, so each entry moves down one place
					// before it could be overwritten; the former last entry is discarded.
					for(int copy = numberOfScores - 1; copy > place; copy--)
						score[levelNumber][copy] = score[levelNumber][copy - 1];

					score[levelNumber][place] = new Score(newScore, newName);
					return;
				}
			}
		}
	}
}
