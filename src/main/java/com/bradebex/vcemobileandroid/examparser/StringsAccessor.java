/*
 * Turns a numeric string id into localized text from the app's resources, through a private enum
 * that pairs ids 0 to 7 with string resource ids.
 */
package com.bradebex.vcemobileandroid.examparser;

import android.util.SparseArray;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.VceMobileApplication;

import java.util.EnumSet;

public final class StringsAccessor {

    /**
     * An id outside the table yields an empty string rather than null. The text is resolved
     * through the application context, so it follows the current locale.
     */
    public static String getStringByID(final int stringID) {
    	StringIdentifier identifier = StringIdentifier.findByID(stringID);
    	return (identifier != null) ? VceMobileApplication.getAppContext().getString(identifier.resID)
    								: "";
    }
	
	private enum StringIdentifier {
		Exhibits(0, R.string.question_exhibits),
		CaseStudy(1, R.string.question_caseStudy),
		YourAnswer(2, R.string.question_yourAnswer),
		CorrectAnswer(3, R.string.question_correctAnswer),
		PointAndShoot(4, R.string.question_pointAndShoot),
		CorrectedTaskImageFileName(5, R.string.correctedTaskImageFileName),
		HotArea(6, R.string.question_hotArea),
		SelectAndPlace(7, R.string.question_selectAndPlace);
		
		private final int id;
		private final int resID;

		/**
		 * Filled once in the static block after all constants exist, so findByID is a single keyed
		 * lookup that returns null for unknown ids.
		 */
		private static final SparseArray<StringIdentifier> lookup = new SparseArray<StringIdentifier>();

		static {
			for (StringIdentifier strId : EnumSet.allOf(StringIdentifier.class)) {
				lookup.put(strId.id, strId);
			}
		}
		
		public static StringIdentifier findByID(final int id) {
			return lookup.get(id);
		}

		private StringIdentifier(final int id, final int resID) {
			this.id = id;
			this.resID = resID;
		}
	}
}
