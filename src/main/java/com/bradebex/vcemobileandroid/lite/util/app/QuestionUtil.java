/*
 * Rebuilds the question objects of a saved exam session. For each question offset stored in the
 * session, it loads the matching database row and picks a question class from the row's type
 * flags. It decodes the saved answer, which may be plain text, a JSON object, a JSON array, or
 * joined lists for single choice. The section id is read from the exam file reader. Results are
 * keyed by offset, rows that are missing are skipped, and malformed JSON aborts the whole restore
 * with a RuntimeException.
 */
package com.bradebex.vcemobileandroid.lite.util.app;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.database.ExamSessionQuestion;
import com.bradebex.vcemobileandroid.lite.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUtil {

    /**
     * Returns a map from question offset to restored question. An empty offset list gives an empty
     * map. A repeated offset yields one entry, where the later put wins.
     */
    public static SparseArray<Question> restoreQuestions(Context context, ExamFileReader reader, ExamSession examSession) {
        SparseArray<Question> questions = new SparseArray<>();
        List<Integer> questionOffsets = examSession.getQuestionsOffsets();
        for (int questionOffset : questionOffsets) {
            ExamSessionQuestion examSessionQuestion = ExamSessionQuestion.findByQuestionOffset(context, examSession, questionOffset);
            // With no saved row for this offset, the question is left out of the result rather
            // than rebuilt with defaults.
            if (examSessionQuestion != null) {
                Question question = null;
                // The type checks run in this order. A row matching none of the four special types
                // falls through to single choice.
                if (examSessionQuestion.isFillInTheBlankQuestion()) {
                    question = new FillInTheBlankQuestion(
                            questionOffset,
                            reader.getQuestionSectionId(questionOffset),
                            examSessionQuestion.isCorrected(),
                            examSessionQuestion.isMarked(),
                            examSessionQuestion.getAnswer());
                } else if (examSessionQuestion.isPointAndShootQuestion()) {
                    try {
                        // Expects an object such as {"x": 12.5, "y": 40}, which becomes
                        // PointF(12.5f, 40f). getDouble throws JSONException if either key is
                        // missing or not numeric.
                        JSONObject examSessionQuestionAnswer = new JSONObject(examSessionQuestion.getAnswer());
                        question = new PointAndShootQuestion(
                                questionOffset,
                                reader.getQuestionSectionId(questionOffset),
                                examSessionQuestion.isCorrected(),
                                examSessionQuestion.isMarked(),
                                new PointF((float) examSessionQuestionAnswer.getDouble("x"), (float) examSessionQuestionAnswer.getDouble("y"))
                        );
                    } catch (JSONException e) {
                        // Wraps the parse failure together with the raw stored answer so the bad
                        // row can be identified. This stops restoring every remaining question as
                        // well.
                        throw new RuntimeException(String.format("Can't restore point and shoot question from database entry: %s (%s)", e.getLocalizedMessage(), examSessionQuestion.getAnswer()));
                    }
                } else if (examSessionQuestion.isHotAreaQuestion()) {
                    try {
                        // Each array element holds a "rect" object stored as
                        // left/top/width/height, plus "selected" and "corrected" booleans; all
                        // keys are required.
                        JSONArray examSessionQuestionAnswer = new JSONArray(examSessionQuestion.getAnswer());
                        List<HotAreaQuestion.AnswerArea> answerAreas = new ArrayList<>();
                        for (int i = 0; i < examSessionQuestionAnswer.length(); i++) {
                            JSONObject areaJson = examSessionQuestionAnswer.getJSONObject(i);
                            JSONObject rectJson = areaJson.getJSONObject("rect");
                            int left = rectJson.getInt("left");
                            int top = rectJson.getInt("top");
                            int width = rectJson.getInt("width");
                            int height = rectJson.getInt("height");
                            boolean selected = areaJson.getBoolean("selected");
                            boolean corrected = areaJson.getBoolean("corrected");
                            // Rect takes right and bottom edges, so width and height are added.
                            // For example, left 10, top 20, width 30, height 40 gives Rect(10, 20,
                            // 40, 60). The AnswerArea arguments go corrected first, then selected.
                            answerAreas.add(new HotAreaQuestion.AnswerArea(new Rect(left, top, left + width, top + height), corrected, selected));
                        }
                        question = new HotAreaQuestion(
                                questionOffset,
                                reader.getQuestionSectionId(questionOffset),
                                examSessionQuestion.isCorrected(),
                                examSessionQuestion.isMarked(),
                                answerAreas
                        );
                    } catch (JSONException e) {
                        throw new RuntimeException(String.format("Can't restore hot area question from database entry: %s (%s)", e.getLocalizedMessage(), examSessionQuestion.getAnswer()));
                    }
                } else if (examSessionQuestion.isSelectAndPlaceQuestion()) {
                    try {
                        // Each element describes one place: an "area" object as
                        // left/top/width/height, plus place_type, group_index,
                        // correct_object_index, bitmap_path, position and owned_place_index. Every
                        // key must be present or getInt/getString throws.
                        JSONArray examSessionQuestionAnswer = new JSONArray(examSessionQuestion.getAnswer());
                        List<SelectAndPlaceQuestion.PlaceInfo> placesInfo = new ArrayList<>();
                        for (int i = 0; i < examSessionQuestionAnswer.length(); i++) {
                            JSONObject placeJson = examSessionQuestionAnswer.getJSONObject(i);
                            JSONObject areaJson = placeJson.getJSONObject("area");
                            int left = areaJson.getInt("left");
                            int top = areaJson.getInt("top");
                            int width = areaJson.getInt("width");
                            int height = areaJson.getInt("height");
                            int placeType = placeJson.getInt("place_type");
                            int groupIndex = placeJson.getInt("group_index");
                            int correctObjectIndex = placeJson.getInt("correct_object_index");
                            String bitmapPath = placeJson.getString("bitmap_path");
                            int position = placeJson.getInt("position");
                            int ownedPlaceIndex = placeJson.getInt("owned_place_index");
                            // The area is converted to edge coordinates the same way as hot areas.
                            placesInfo.add(new SelectAndPlaceQuestion.PlaceInfo(new Rect(left, top, left + width, top + height), placeType, groupIndex, correctObjectIndex, bitmapPath, position, ownedPlaceIndex));
                        }
                        question = new SelectAndPlaceQuestion(
                                questionOffset,
                                reader.getQuestionSectionId(questionOffset),
                                examSessionQuestion.isCorrected(),
                                examSessionQuestion.isMarked(),
                                placesInfo
                        );
                    } catch (JSONException e) {
                        throw new RuntimeException(String.format("Can't restore select and place question from database entry: %s (%s)", e.getLocalizedMessage(), examSessionQuestion.getAnswer()));
                    }
                } else {
                    // Checked answers and answer order are stored as lists and passed as single
                    // strings joined by StringUtil.
                    question = new SingleChoiceQuestion(
                            questionOffset,
                            reader.getQuestionSectionId(questionOffset),
                            examSessionQuestion.isCorrected(),
                            examSessionQuestion.isMarked(),
                            StringUtil.join(examSessionQuestion.getCheckedAnswers()),
                            StringUtil.join(examSessionQuestion.getAnswersOrder())
                    );
                }
                // Every branch above either assigns a question or throws, so this check only
                // guards against the initial null.
                if (question != null) {
                    questions.put(questionOffset, question);
                }
            }
        }
        return questions;
    }
}
