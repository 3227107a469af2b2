/*
 * Shows a select-and-place question as rectangular places over the question drawable and lets the
 * user move pieces between them with two taps: one to select a place and one to choose where its
 * piece goes. Each place may hold an owned place index, and drawing shows the bitmap of the place
 * at that index inside the holding place. A click either fills `selectedPlaceInfo` or uses it to
 * change owned indexes and then clears it. `setQuestion` swaps in the question's place list and
 * drops any selection. The rectangles used for drawing and for hit testing come from the same
 * scaling method, so what is drawn matches what is tapped.
 */
package com.bradebex.vcemobileandroid.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.lite.R;

import java.util.List;

public class SelectAndPlaceQuestionAreaView extends QuestionAreaView {

    private SelectAndPlaceQuestion question = null;
    /**
     * Place list from the current question, or null when no question is set; drawing and hit
     * testing do nothing while it is null.
     */
    private List<SelectAndPlaceQuestion.PlaceInfo> placesInfo = null;
    /**
     * Place chosen by the first tap of a two-tap move; the second tap always clears it.
     */
    private SelectAndPlaceQuestion.PlaceInfo selectedPlaceInfo = null;

    private Paint emptyPlacePaint;
    private Paint selectedPlacePaint;
    private Paint bitmapPaint;

    public SelectAndPlaceQuestionAreaView(Context context) {
        super(context);
    }

    public SelectAndPlaceQuestionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectAndPlaceQuestionAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Filtering and dithering smooth the piece bitmaps, which are stretched or shrunk to fit
        // each place's scaled rectangle.
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        emptyPlacePaint = new Paint();
        emptyPlacePaint.setColor(Color.WHITE);

        selectedPlacePaint = new Paint();
        selectedPlacePaint.setColor(getResources().getColor(R.color.selectAndPlaceQuestion_selectedPlaceholderBackground));
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (placesInfo != null) {
            for (SelectAndPlaceQuestion.PlaceInfo placeInfo : placesInfo) {
                // A place holding an index outside the list is drawn as empty rather than indexing
                // past the end, so an index of 5 in a 5-place list gives a white rectangle.
                if (placeInfo.hasOwnedPlaceIndex() && placeInfo.getOwnedPlaceIndex() < placesInfo.size()) {
                    SelectAndPlaceQuestion.PlaceInfo ownedPlaceInfo = placesInfo.get(placeInfo.getOwnedPlaceIndex());
                    Bitmap ownedPlaceBitmap = ownedPlaceInfo.getBitmap();
                    if (ownedPlaceBitmap != null) {
                        Rect ownedPlaceRect = new Rect(0, 0, ownedPlaceBitmap.getWidth(), ownedPlaceBitmap.getHeight());
                        canvas.drawBitmap(ownedPlaceBitmap, ownedPlaceRect, getScaledDrawablePlaceRect(placeInfo), bitmapPaint);
                    } else {
                        drawEmptyPlaceholder(canvas, placeInfo);
                    }
                } else {
                    drawEmptyPlaceholder(canvas, placeInfo);
                }
            }

            // The highlight is drawn after every place so it covers the piece in the selected
            // place.
            if (selectedPlaceInfo != null) {
                canvas.drawRect(getScaledDrawablePlaceRect(selectedPlaceInfo), selectedPlacePaint);
            }
        }
    }

    @Override
    protected boolean processClickEvent(float eventX, float eventY) {
        boolean eventHandled = true;
        if (!isPointInsideDrawable(eventX, eventY)) {
            selectedPlaceInfo = null;
        } else {
            if (selectedPlaceInfo == null) {
                SelectAndPlaceQuestion.PlaceInfo placeInfo = getPlaceInfoFromWindowedPosition(eventX, eventY);
                if (placeInfo != null) {
                    // Selectable places are sources that still hold a piece, and targets that do
                    // not hold themselves.
                    if (placeInfo.getPlaceType() == SelectAndPlaceQuestion.PlaceType.Source && placeInfo.hasOwnedPlaceIndex() ||
                            placeInfo.getPlaceType() == SelectAndPlaceQuestion.PlaceType.Target && !placeInfo.containsSelf()) {
                        selectedPlaceInfo = placeInfo;
                    }
                }

                // A first tap that selects nothing is reported as unhandled.
                eventHandled = selectedPlaceInfo != null;
            } else {
                SelectAndPlaceQuestion.PlaceInfo targetPlaceInfo = getPlaceInfoFromWindowedPosition(eventX, eventY);
                // A move needs both places in the same group. Any target accepts it, and a source
                // accepts it only when the selected place does not hold itself and the source is
                // empty.
                if (targetPlaceInfo != null && targetPlaceInfo.getGroupIndex() == selectedPlaceInfo.getGroupIndex() &&
                        (targetPlaceInfo.getPlaceType() == SelectAndPlaceQuestion.PlaceType.Target ||
                                (!selectedPlaceInfo.containsSelf() && !targetPlaceInfo.hasOwnedPlaceIndex()))) {
                    // Read before the selected place is changed, because in the Single case below
                    // its index is overwritten before the target receives the old value.
                    int selectedPlaceOwnedPlaceIndex = selectedPlaceInfo.getOwnedPlaceIndex();
                    // In Single mode the piece moves instead of being copied: if the target holds
                    // another place's piece, the two places swap indexes, and otherwise the
                    // selected place is emptied. In other modes the selected place keeps its
                    // index, so both places show the same piece.
                    if (question.getDragDropType() == SelectAndPlaceQuestion.DragDropType.Single) {
                        if (!targetPlaceInfo.containsSelf() && targetPlaceInfo.hasOwnedPlaceIndex()) {
                            selectedPlaceInfo.setOwnedPlaceIndex(targetPlaceInfo.getOwnedPlaceIndex());
                        } else {
                            selectedPlaceInfo.resetOwnedPlaceIndex();
                        }
                    }
                    targetPlaceInfo.setOwnedPlaceIndex(selectedPlaceOwnedPlaceIndex);
                }
                selectedPlaceInfo = null;
            }
        }

        return eventHandled;
    }

    public void setQuestion(SelectAndPlaceQuestion question) {
        this.question = question;
        // A selection made before belongs to the places shown before.
        this.placesInfo = this.question != null ? this.question.getPlaceInfos() : null;
        this.selectedPlaceInfo = null;

        invalidate();
    }

    private void drawEmptyPlaceholder(Canvas canvas, SelectAndPlaceQuestion.PlaceInfo placeInfo) {
        canvas.drawRect(getScaledDrawablePlaceRect(placeInfo), emptyPlacePaint);
    }

    /**
     * Returns the first place in list order whose on-screen rectangle contains the point, so where
     * places overlap the earlier one wins; returns null when none matches or no question is set.
     */
    private SelectAndPlaceQuestion.PlaceInfo getPlaceInfoFromWindowedPosition(float eventX, float eventY) {
        if (placesInfo != null) {
            for (SelectAndPlaceQuestion.PlaceInfo placeInfo : placesInfo) {
                if (getScaledDrawablePlaceRect(placeInfo).contains(eventX, eventY)) {
                    return placeInfo;
                }
            }
        }

        return null;
    }

    private RectF getScaledDrawablePlaceRect(SelectAndPlaceQuestion.PlaceInfo placeInfo) {
        // Only the top-left corner goes through the coordinate conversion, and the size is
        // multiplied by `getScale()`. For an area 100 wide and 50 high at scale 2, whose corner
        // maps to (x, y), the result is (x, y, x+200, y+100).
        PointF topLeftPointF = convertDrawableCoordinatesToWindowed(placeInfo.getArea().left, placeInfo.getArea().top);

        float left = topLeftPointF.x;
        float top = topLeftPointF.y;
        float width = placeInfo.getArea().width() * getScale();
        float height = placeInfo.getArea().height() * getScale();
        float right = left + width;
        float bottom = top + height;

        return new RectF(left, top, right, bottom);
    }
}
