/*
 * Models a question where the user moves objects between rectangular places cut from one task
 * image. Each PlaceInfo holds a rectangle, a Source or Target type, the index of the object that
 * belongs in it, and the index of the place whose object it holds now. On load, onLoaded cuts
 * every place into its own file in the question's cache folder, sets each place to hold itself,
 * and writes a second image with every Target filled by its correct object. isCorrected compares
 * held and correct indices on Targets unless a restored result exists, and both classes parcel
 * their fields in a fixed order.
 */
package com.bradebex.vcemobileandroid.examparser.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.bradebex.vcemobileandroid.lite.R;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class SelectAndPlaceQuestion extends Question implements Serializable, Parcelable {

	public enum DragDropType {
		Single(0),
		Multiple(1);

		/**
		 * Maps each stored int code to its constant; get returns null for a code not listed here,
		 * such as 2.
		 */
		private static final SparseArray<DragDropType> lookup = new SparseArray<>();

		static {
			for (DragDropType dragDropType : EnumSet.allOf(DragDropType.class)) {
				lookup.put(dragDropType.type, dragDropType);
			}
		}

		protected static DragDropType get(int type) {
			return lookup.get(type);
		}

		private final int type;

		private DragDropType(int type) {
			this.type = type;
		}
	}

	public enum PlaceType {
		Source(1),
		Target(2);

		/**
		 * Codes start at 1, so a raw place type of 0 or 3 gives null from get.
		 */
		private static final SparseArray<PlaceType> lookup = new SparseArray<>();

		static {
			for (PlaceType placeType : EnumSet.allOf(PlaceType.class)) {
				lookup.put(placeType.type, placeType);
			}
		}

		protected static PlaceType get(int type) {
			return lookup.get(type);
		}

		private final int type;

		private PlaceType(int type) {
			this.type = type;
		}
	}

	public static class PlaceInfo implements Serializable, Parcelable {
      private static final long serialVersionUID = -7717252734287657616L;
      
      /**
       * Marks a place that holds no object; hasOwnedPlaceIndex treats any negative value as empty.
       */
      private static final int EMPTY_OBJECT_INDEX = -1;

		public static final Parcelable.Creator<PlaceInfo> CREATOR = new Parcelable.Creator<PlaceInfo>() {
			@Override
			public PlaceInfo createFromParcel(Parcel source) {
				return new PlaceInfo(source);
			}

			@Override
			public PlaceInfo[] newArray(int size) {
				return new PlaceInfo[size];
			}
		};

		private Rect area;
		private int placeType;
		private int groupIndex;
		/**
		 * Index in the question's place list of the object that belongs in this place; a negative
		 * value means none.
		 */
		private int correctObjectIndex;
		private String bitmapPath = null;
		/**
		 * Decoded lazily from bitmapPath and never parceled.
		 */
		private Bitmap bitmap = null;
		/**
		 * Index in the place list of the place whose object this place currently holds.
		 */
		private int ownedPlaceIndex = EMPTY_OBJECT_INDEX;
		/**
		 * This place's own index in the list, set by createCorrectAnswerImage.
		 */
		int position;

		protected PlaceInfo() {
		}

		public PlaceInfo(Rect area, int placeType, int groupIndex, int correctObjectIndex, String bitmapPath, int position, int ownedPlaceIndex) {
			this.area = area;
			this.placeType = placeType;
			this.groupIndex = groupIndex;
			this.correctObjectIndex = correctObjectIndex;
			this.bitmapPath = bitmapPath;
			this.position = position;
            this.ownedPlaceIndex = ownedPlaceIndex;
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them, so changing one side needs
		 * the same change on the other; bitmap stays null until getBitmap decodes the file again.
		 */
		private PlaceInfo(Parcel in) {
			this.area = in.readParcelable(Rect.class.getClassLoader());
			this.placeType = in.readInt();
			this.groupIndex = in.readInt();
			this.correctObjectIndex = in.readInt();
			this.bitmapPath = in.readString();
			this.position = in.readInt();
            this.ownedPlaceIndex = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(area, 0);
			dest.writeInt(placeType);
			dest.writeInt(groupIndex);
			dest.writeInt(correctObjectIndex);
			dest.writeString(bitmapPath);
			dest.writeInt(position);
            dest.writeInt(ownedPlaceIndex);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public Rect getArea() {
			return area;
		}

		public PlaceType getPlaceType() {
			return PlaceType.get(placeType);
		}

		public int getRawPlaceType() {
			return placeType;
		}

		public int getGroupIndex() {
			return groupIndex;
		}

		public boolean hasCorrectObjectIndex() {
			return correctObjectIndex >= 0;
		}

		public int getCorrectObjectIndex() {
			return correctObjectIndex;
		}

		public String getBitmapPath() {
			return bitmapPath;
		}

		/**
		 * Decodes the file on the first call and caches it until releaseBitmap; returns null while
		 * no path is set.
		 */
		public Bitmap getBitmap() {
			if (bitmapPath == null) {
				return null;
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(bitmapPath);
			}
			return bitmap;
		}

		/**
		 * Recycling frees the pixel memory, and clearing the reference makes the next getBitmap
		 * decode the file again.
		 */
		public void releaseBitmap() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

        public void setOwnedPlaceIndex(int index) {
            ownedPlaceIndex = index;
        }

        /**
         * Sources become empty and Targets go back to holding their own index, so a Target at
         * position 4 gets 4.
         */
        public void resetOwnedPlaceIndex() {
            switch (this.getPlaceType()) {
                case Source:
                    ownedPlaceIndex = EMPTY_OBJECT_INDEX;
                    break;
                case Target:
                    ownedPlaceIndex = position;
                    break;
            }
        }

        public boolean hasOwnedPlaceIndex() {
            return ownedPlaceIndex >= 0;
        }

        public int getOwnedPlaceIndex() {
            return ownedPlaceIndex;
        }

        /**
         * True while the place holds its own object, such as position 2 with owned index 2, which
         * is how createCorrectAnswerImage and resetAnswer leave every place.
         */
        public boolean containsSelf() {
            return getOwnedPlaceIndex() == getPosition();
        }

      protected void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
      }
    }

	public static final Parcelable.Creator<SelectAndPlaceQuestion> CREATOR = new Parcelable.Creator<SelectAndPlaceQuestion>() {
		@Override
		public SelectAndPlaceQuestion createFromParcel(Parcel source) {
			return new SelectAndPlaceQuestion(source);
		}

		@Override
		public SelectAndPlaceQuestion[] newArray(int size) {
			return new SelectAndPlaceQuestion[size];
		}
	};

	private static final long serialVersionUID = 8564904542703928033L;

	private String taskImageFileName;
  private int dragDropType;
	/**
	 * A place's list index is its position, and every index stored inside a PlaceInfo points into
	 * this list.
	 */
	private final List<PlaceInfo> placeInfos;

	public SelectAndPlaceQuestion(int offset, int sectionID, boolean isCorrected, boolean isMarked, List<PlaceInfo> placeInfos) {
		super(offset, sectionID, isCorrected, isMarked);
		this.placeInfos = placeInfos;
	}

	/**
	 * Order is superclass fields, task image name, place count, each place, then the drag-drop
	 * code, matching writeToParcel.
	 */
	protected SelectAndPlaceQuestion(Parcel in) {
		super(in);

		taskImageFileName = in.readString();

		int placeInfoCount = in.readInt();
		placeInfos = new ArrayList<>();
		for (int i = 0; i < placeInfoCount; i++) {
			placeInfos.add(in.readParcelable(PlaceInfo.class.getClassLoader()));
		}
      dragDropType = in.readInt();
    }

	protected SelectAndPlaceQuestion() {
		placeInfos = new ArrayList<>();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(taskImageFileName);

		dest.writeInt(placeInfos.size());
		for (PlaceInfo placeInfo : placeInfos) {
			dest.writeParcelable(placeInfo, 0);
		}
      dest.writeInt(dragDropType);
    }

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public QuestionType getType() {
		return QuestionType.SelectAndPlace;
	}

	/**
	 * Every Source passes; a Target passes only when it holds its correct object, so a Target
	 * whose correct index is 3 passes holding 3, and holding 5 fails the whole question.
	 */
	@Override
	public boolean isCorrected() {
		if (isRestored()) {
			return isRestoredAsCorrectedValue();
		}
		Collection<PlaceInfo> filteredPlaceInfos = Collections2.filter(placeInfos, new Predicate<PlaceInfo>() {
			@Override
			public boolean apply(PlaceInfo placeInfo) {
				return placeInfo.getPlaceType() == PlaceType.Source || placeInfo.getOwnedPlaceIndex() == placeInfo.getCorrectObjectIndex();
			}
		});
		return filteredPlaceInfos.size() == placeInfos.size();
	}

	@Override
	public void onLoaded(Context context) {
		createCorrectAnswerImage(context);
	}

	/**
	 * Returns every place, Source or Target, to holding its own position, unlike
	 * resetOwnedPlaceIndex, which empties Sources; the null check covers a list passed to the
	 * public constructor.
	 */
	public void resetAnswer() {
		if (placeInfos == null) {
			return;
		}
		for (PlaceInfo placeInfo : placeInfos) {
            placeInfo.setOwnedPlaceIndex(placeInfo.getPosition());
        }
	}

	public String getTaskImageFileName() {
		return taskImageFileName;
	}

	/**
	 * Copies into the existing list instead of replacing it, so a list already returned by
	 * getPlaceInfos sees the change; the held list must be modifiable.
	 */
	public void setPlaceInfos(List<PlaceInfo> placeInfos) {
		this.placeInfos.clear();
		this.placeInfos.addAll(placeInfos);
	}

	public List<PlaceInfo> getPlaceInfos() {
		return placeInfos;
	}

  public DragDropType getDragDropType() {
    return DragDropType.get(dragDropType);
  }

	private void createCorrectAnswerImage(Context context) {
		// Files live in the cache directory under a folder named by the question offset, for
		// example offset 12 gives a folder named 12.
		File questionCacheDir = new File(context.getCacheDir(), String.valueOf(getQuestionOffset()));
		File taskImageFile = new File(questionCacheDir, taskImageFileName);
		File correctedTaskImageFile = new File(questionCacheDir, context.getString(R.string.correctedTaskImageFileName));

		Bitmap originalBitmap = BitmapFactory.decodeFile(taskImageFile.getAbsolutePath());
		// Drawing goes into a fresh ARGB_8888 copy because a Canvas needs a mutable bitmap, while
		// the original stays unchanged as the source for every cut.
		Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(originalBitmap, 0, 0, new Paint(Paint.DITHER_FLAG));

		Paint emptyPlacePaint = new Paint();
		emptyPlacePaint.setColor(Color.WHITE);

		for (int i = 0; i < placeInfos.size(); i++) {
			PlaceInfo placeInfo = placeInfos.get(i);
			Rect placeInfoRect = placeInfo.getArea();

			// Each area must lie inside the image, or Bitmap.createBitmap throws
			// IllegalArgumentException.
			Bitmap placeInfoBitmap = Bitmap.createBitmap(originalBitmap, placeInfoRect.left, placeInfoRect.top, placeInfoRect.width(), placeInfoRect.height());

			// The cut for index 0 goes to task-subimage-0, and it is recycled right after saving
			// so only its path stays in memory.
			File placeInfoBitmapFile = new File(questionCacheDir, String.format("task-subimage-%s", i));
			saveBitmapToFile(placeInfoBitmapFile, placeInfoBitmap);
			placeInfo.setBitmapPath(placeInfoBitmapFile.getAbsolutePath());
			placeInfoBitmap.recycle();
		}

		for (int i = 0; i < placeInfos.size(); i++) {
			PlaceInfo placeInfo = placeInfos.get(i);
			Rect placeInfoRect = placeInfo.getArea();

			// Starting state: each place sits at its list index and holds itself.
			placeInfo.setPosition(i);
			placeInfo.setOwnedPlaceIndex(i);

			// Every place is blanked white; only Targets with a valid correct index then get an
			// object drawn over the blank.
			canvas.drawRect(placeInfoRect, emptyPlacePaint);
			// Draws the correct object's cut scaled into this Target. Every place's cut was saved by
			// the loop above, so the object may come before or after the Target.
			if (placeInfo.getPlaceType() == PlaceType.Target && placeInfo.hasCorrectObjectIndex() && placeInfo.getCorrectObjectIndex() < placeInfos.size()) {
				PlaceInfo correctPlaceInfo = placeInfos.get(placeInfo.getCorrectObjectIndex());
				Bitmap correctPlaceBitmap = correctPlaceInfo.getBitmap();

				canvas.drawBitmap(correctPlaceBitmap,
						new Rect(0, 0, correctPlaceBitmap.getWidth(), correctPlaceBitmap.getHeight()),
						placeInfoRect,
						new Paint(Paint.DITHER_FLAG));

				// Freeing each decoded cut right after drawing keeps at most one cut in memory at
				// a time.
				correctPlaceInfo.releaseBitmap();
			}
		}

		saveBitmapToFile(correctedTaskImageFile, bitmap);
		originalBitmap.recycle();
		bitmap.recycle();
	}

	/**
	 * Wraps the checked IOException in an unchecked exception naming its class and message, so a
	 * failed write aborts onLoaded.
	 */
	private void saveBitmapToFile(File file, Bitmap bitmap) {
		try {
			saveBitmapAsJpeg(file, bitmap);
		} catch (IOException e) {
			throw new RuntimeException(String.format("Can't save to file select and place question bitmap (%s): %s", e.getClass()
					.getSimpleName(), e.getLocalizedMessage()), e);
		}
	}
}
