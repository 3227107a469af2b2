/*
 * Persists the user's state for one question within one session as a row in the `questions` table,
 * keyed by session id (`exam_passage_id`) and question offset. setQuestion turns a parsed Question
 * into columns: a numeric type code, correct and marked flags, and an answer string. For choice
 * questions the answer string is space-separated answer letters. For fill-in-the-blank it is the
 * raw text. For point-and-shoot, hot-area and select-and-place it is JSON. Readers return that
 * string either split on spaces or whole, plus type predicates based on the stored code. Exam and
 * ExamSession query this table's columns directly, so column meanings are shared with them.
 */
package com.bradebex.vcemobileandroid.lite.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;

import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.QuestionType;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.util.StringUtil;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.valrivio.library.sqliteorm.Database;
import com.valrivio.library.sqliteorm.DatabaseEntity;
import com.valrivio.library.sqliteorm.annotation.Column;
import com.valrivio.library.sqliteorm.annotation.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "questions")
public class ExamSessionQuestion extends DatabaseEntity {

    /**
     * Codes stored in the `type` column and compared by the is...Question predicates. Single
     * choice, multiple choice and any other unlisted type all map to 0. Existing rows hold these
     * numbers, so changing a value changes how stored rows are read.
     */
    private static final int MULTIPLE_CHOICE_QUESTION_TYPE = 0;
    private static final int FILL_IN_THE_BLANK_QUESTION_TYPE = 1;
    private static final int POINT_AND_SHOOT_QUESTION_TYPE = 2;
    private static final int HOT_AREA_QUESTION_TYPE = 3;
    private static final int SELECT_AND_PLACE_QUESTION_TYPE = 4;

    @Column(name = "question_offset")
    private int questionOffset;
    @Column(name = "exam_passage_id")
    private long examSessionId;
    /**
     * For choice questions: answer letters ordered by position letter, joined by spaces. It is
     * only written when the question's answers list is not null.
     */
    @Column(name = "answers_order")
    private String answersOrder;
    /**
     * For choice questions: letters of the checked answers joined by spaces. For
     * fill-in-the-blank: the user's text. For the three graphical types: a JSON string.
     * ExamSessionQuestion.getAnsweredQuestionCountInPassage treats a non-empty value as answered.
     */
    @Column(name = "checked_answers")
    private String checkedAnswers;
    @Column(name = "is_corrected")
    private boolean isCorrected;
    @Column(name = "is_marked")
    private boolean isMarked;
    @Column(name = "type")
    private int type;

    public ExamSessionQuestion(Context context) {
        super(context);
    }

    /**
     * Returns the first row for this session and offset, or null when none exists.
     */
    public static ExamSessionQuestion findByQuestionOffset(Context context, ExamSession session, int questionOffset) {
        return findFirst(context,
                ExamSessionQuestion.class,
                "`exam_passage_id` = ? AND `question_offset` = ?",
                new String[]{String.valueOf(session.getId()), String.valueOf(questionOffset)});
    }

    public static ExamSessionQuestion findOrCreateByQuestionOffset(Context context, ExamSession session, int questionOffset) {
        ExamSessionQuestion examPassageQuestion = findByQuestionOffset(context, session, questionOffset);

        if (examPassageQuestion == null) {
            examPassageQuestion = new ExamSessionQuestion(context);
            examPassageQuestion.setSessionId(session);
            examPassageQuestion.setQuestionOffset(questionOffset);
            // The new row is saved at once, with only the session id and offset set. It counts as
            // unanswered until setQuestion fills it and the caller saves again.
            examPassageQuestion.save();
        }

        return examPassageQuestion;
    }

    protected static int getAnsweredQuestionCountInPassage(Context context, ExamSession session) {
        // Only the row count is used, so all columns are selected. A NULL checked_answers gives a
        // NULL length, and the row is excluded in the same way as an empty string.
        Cursor cursor = Database.getInstance(context).query("questions", null,
                "`exam_passage_id` = ? AND LENGTH(`checked_answers`) != 0",
                new String[]{String.valueOf(session.getId())}, null, null, null);

        int answeredQuestionCount = cursor.getCount();
        cursor.close();

        return answeredQuestionCount;
    }

    public void setSessionId(long sessionId) {
        this.examSessionId = sessionId;
    }

    public void setSessionId(ExamSession session) {
        setSessionId(session.getId());
    }

    /**
     * Returns the owning session's id, as set by setSessionId.
     */
    public long getPassageId() {
        return this.examSessionId;
    }

    public void setQuestionOffset(int questionOffset) {
        this.questionOffset = questionOffset;
    }

    public int getQuestionOffset() {
        return this.questionOffset;
    }

    /**
     * Copies the question's correct and marked flags, then its type code, then its answer into
     * this object's fields. It does not save; the caller must call save for the change to reach
     * the database.
     */
    public void setQuestion(Question question) {
        setIsCorrected(question.isCorrected());
        setIsMarked(question.isMarked());

        switch (question.getType()) {
            case FillInTheBlank:
                this.type = FILL_IN_THE_BLANK_QUESTION_TYPE;
                break;
            case PointAndShoot:
                this.type = POINT_AND_SHOOT_QUESTION_TYPE;
                break;
            case HotArea:
                this.type = HOT_AREA_QUESTION_TYPE;
                break;
            case SelectAndPlace:
                this.type = SELECT_AND_PLACE_QUESTION_TYPE;
                break;
            default:
                this.type = MULTIPLE_CHOICE_QUESTION_TYPE;
        }

        switch (question.getType()) {
            case SingleChoice:
            case MultipleChoice:
                SingleChoiceQuestion questionImpl = (SingleChoiceQuestion) question;
                // If the answers list is null, answersOrder and checkedAnswers keep whatever
                // values they held before.
                if (questionImpl.getAnswers() != null) {
                    setAnswers(questionImpl.getAnswers());
                }
                break;
            case FillInTheBlank:
                FillInTheBlankQuestion fillInTheBlankQuestion = (FillInTheBlankQuestion) question;
                // Stored whole. getAnswer returns it unchanged, while getCheckedAnswers would
                // split it at every space.
                this.checkedAnswers = fillInTheBlankQuestion.getUserAnswer();
                break;
            case PointAndShoot:
                try {
                    // Stored as a JSON object {"x": ..., "y": ...} with the point's float
                    // coordinates.
                    PointF answerPoint = ((PointAndShootQuestion) question).getAnswer();
                    JSONObject answerJson = new JSONObject();
                    answerJson.put("x", answerPoint.x);
                    answerJson.put("y", answerPoint.y);

                    this.checkedAnswers = answerJson.toString();
                } catch (JSONException e) {
                    // The flags and type code are already set when this throws, so the object is
                    // left partly updated. The RuntimeException replaces the JSONException and
                    // keeps only its message.
                    throw new RuntimeException(String.format("Can't save point and shoot question answer point to database: %s", e.getLocalizedMessage()));
                }
                break;
            case HotArea:
                try {
                    // Stored as a JSON array in list order. Each element holds the area's
                    // rectangle as left, top, width and height, plus its selected and corrected
                    // flags.
                    List<HotAreaQuestion.AnswerArea> answerAreas = ((HotAreaQuestion) question).getAnswers();
                    JSONArray answerAreasJson = new JSONArray();
                    for (HotAreaQuestion.AnswerArea answerArea : answerAreas) {
                        JSONObject answerJson = new JSONObject();
                        JSONObject rectJson = new JSONObject();
                        rectJson.put("left", answerArea.getRect().left);
                        rectJson.put("top", answerArea.getRect().top);
                        rectJson.put("width", answerArea.getRect().width());
                        rectJson.put("height", answerArea.getRect().height());
                        answerJson.put("rect", rectJson);
                        answerJson.put("selected", answerArea.isSelected());
                        answerJson.put("corrected", answerArea.isCorrected());

                        answerAreasJson.put(answerJson);
                    }

                    this.checkedAnswers = answerAreasJson.toString();
                } catch (JSONException e) {
                    throw new RuntimeException(String.format("Can't save hot area question answer areas to database: %s", e.getLocalizedMessage()));
                }
                break;
            case SelectAndPlace:
                try {
                    // Stored as a JSON array in list order. Each element holds the area rectangle,
                    // raw place type, group index, correct object index, bitmap path, position and
                    // owned place index.
                    List<SelectAndPlaceQuestion.PlaceInfo> placesInfo = ((SelectAndPlaceQuestion) question).getPlaceInfos();
                    JSONArray placesInfoJson = new JSONArray();
                    for (SelectAndPlaceQuestion.PlaceInfo placeInfo : placesInfo) {
                        JSONObject placeInfoJson = new JSONObject();
                        JSONObject areaJson = new JSONObject();
                        areaJson.put("left", placeInfo.getArea().left);
                        areaJson.put("top", placeInfo.getArea().top);
                        areaJson.put("width", placeInfo.getArea().width());
                        areaJson.put("height", placeInfo.getArea().height());
                        placeInfoJson.put("area", areaJson);
                        placeInfoJson.put("place_type", placeInfo.getRawPlaceType());
                        placeInfoJson.put("group_index", placeInfo.getGroupIndex());
                        placeInfoJson.put("correct_object_index", placeInfo.getCorrectObjectIndex());
                        placeInfoJson.put("bitmap_path", placeInfo.getBitmapPath());
                        placeInfoJson.put("position", placeInfo.getPosition());
                        placeInfoJson.put("owned_place_index", placeInfo.getOwnedPlaceIndex());

                        placesInfoJson.put(placeInfoJson);
                    }

                    this.checkedAnswers = placesInfoJson.toString();
                } catch (JSONException e) {
                    throw new RuntimeException(String.format("Can't save select and place question answers to database: %s", e.getLocalizedMessage()));
                }
                break;
        }
    }

    public List<String> getAnswersOrder() {
        // Splits on single spaces. This is meaningful only for rows whose answersOrder was written
        // by a choice question.
        return Arrays.asList(this.answersOrder.split(" "));
    }

    public List<String> getCheckedAnswers() {
        // A null or empty value gives an empty list. Otherwise the value is split on single
        // spaces, so for choice questions a stored "B D" returns [B, D].
        return (this.checkedAnswers == null || this.checkedAnswers.length() == 0) ? Collections.<String>emptyList() : Arrays.asList(this.checkedAnswers.split(" "));
    }

    public String getAnswer() {
        return this.checkedAnswers;
    }

    public boolean isCorrected() {
        return this.isCorrected;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public boolean isFillInTheBlankQuestion() {
        return this.type == FILL_IN_THE_BLANK_QUESTION_TYPE;
    }

    public boolean isPointAndShootQuestion() {
        return this.type == POINT_AND_SHOOT_QUESTION_TYPE;
    }

    public boolean isHotAreaQuestion() {
        return this.type == HOT_AREA_QUESTION_TYPE;
    }

    public boolean isSelectAndPlaceQuestion() {
        return this.type == SELECT_AND_PLACE_QUESTION_TYPE;
    }

    private void setAnswers(List<SingleChoiceQuestion.Answer> answers) {
        setAnswersOrder(answers);
        setCheckedAnswers(answers);
    }

    private void setAnswersOrder(List<SingleChoiceQuestion.Answer> answers) {
        // The caller's list is copied so that sorting leaves it untouched. The copy is ordered by
        // position letter using String.compareTo.
        List<SingleChoiceQuestion.Answer> sortedAnswers = new ArrayList<SingleChoiceQuestion.Answer>(answers);
        Collections.sort(sortedAnswers, new Comparator<SingleChoiceQuestion.Answer>() {
            @Override
            public int compare(SingleChoiceQuestion.Answer lhs, SingleChoiceQuestion.Answer rhs) {
                return lhs.getPositionLetter().compareTo(rhs.getPositionLetter());
            }
        });

        // Joins each answer's letter in position order. For example, letter C at position A,
        // letter A at position B and letter B at position C gives "C A B".
        this.answersOrder = StringUtil.join(sortedAnswers, " ", new StringUtil.GetTextValueCallback<SingleChoiceQuestion.Answer>() {
            @Override
            public String getValue(SingleChoiceQuestion.Answer value) {
                return value.getLetter();
            }
        });
    }

    private void setCheckedAnswers(List<SingleChoiceQuestion.Answer> answers) {
        // Keeps only the checked answers, in the list's original order, and joins their letters.
        // For example, checked B and D give "B D".
        this.checkedAnswers = StringUtil.join(Collections2.filter(answers, new Predicate<SingleChoiceQuestion.Answer>() {
            @Override
            public boolean apply(SingleChoiceQuestion.Answer input) {
                return input.isChecked();
            }
        }), " ", new StringUtil.GetTextValueCallback<SingleChoiceQuestion.Answer>() {
            @Override
            public String getValue(SingleChoiceQuestion.Answer value) {
                return value.getLetter();
            }
        });
    }

    private void setIsCorrected(boolean isCorrected) {
        this.isCorrected = isCorrected;
    }

    private void setIsMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }
}
