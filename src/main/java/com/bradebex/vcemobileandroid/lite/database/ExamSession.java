/*
 * Represents one attempt at an exam as a row in the `passages` table. The row records the chosen
 * question offsets, the current position, completion and mode flags, and a timestamp. The static
 * finders return an exam's sessions, all, completed or uncompleted, with the newest start_time
 * first. Offsets are stored as a space-padded, space-separated string. Exam's LIKE-based miss
 * count depends on that padding, and getQuestionsOffsets parses it back. Each session owns its
 * `questions` rows (ExamSessionQuestion): delete removes them, and the progress and
 * incorrect-offset calculations read them.
 */
package com.bradebex.vcemobileandroid.lite.database;

import android.content.Context;

import com.bradebex.vcemobileandroid.lite.util.StringUtil;
import com.valrivio.library.sqliteorm.DatabaseEntity;
import com.valrivio.library.sqliteorm.annotation.Column;
import com.valrivio.library.sqliteorm.annotation.Table;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "passages")
public class ExamSession extends DatabaseEntity {

    /**
     * The session's own row id comes from getId().
     */
    @Column(name = "exam_id")
    private long examId;
    /**
     * Format is a leading space, offsets joined by single spaces, then a trailing space, for
     * example " 3 7 12 ". It is written only through setQuestionsOffsets.
     */
    @Column(name = "questions_offsets")
    private String questionOffsets;
    @Column(name = "current_question_index")
    private int currentQuestionIndex;
    @Column(name = "is_passage_completed")
    private boolean isSessionCompleted;
    @Column(name = "shuffle_answers_enabled")
    private boolean shuffleAnswersEnabled;
    /**
     * Stored as given by setCorrectQuestionCount. Nothing in this class computes it.
     */
    @Column(name = "correct_questions_count")
    private int correctQuestionCount;
    @Column(name = "is_learning_mode_enabled")
    private boolean isLearningModeEnabled;
    @Column(name = "start_time")
    private long startTime;

    public ExamSession(Context context) {
        super(context);
    }

    /**
     * Uncompleted sessions of the exam, newest start_time first.
     */
    public static List<ExamSession> getUncompletedSessions(Context context, Exam exam) {
        return find(context, ExamSession.class, "`exam_id` = ? AND `is_passage_completed` = 0",
                new String[]{String.valueOf(exam.getId())}, null, "`start_time` DESC");
    }

    public static List<ExamSession> getCompletedSessions(Context context, Exam exam) {
        return find(context, ExamSession.class, "`exam_id` = ? AND `is_passage_completed` = 1",
                new String[]{String.valueOf(exam.getId())}, null, "`start_time` DESC");
    }

    /**
     * Counts the session's `questions` rows with non-empty checked_answers. Rows created but never
     * answered do not count.
     */
    public static int getAnsweredQuestionCount(Context context, ExamSession passage) {
        return ExamSessionQuestion.getAnsweredQuestionCountInPassage(context, passage);
    }

    public static List<ExamSession> getSessions(Context context, Exam exam) {
        return find(context, ExamSession.class, "`exam_id` = ?",
                new String[]{String.valueOf(exam.getId())}, null, "`start_time` DESC");
    }

    @Override
    public void save() {
        // start_time is overwritten on every save, not only the first one. The finders'
        // `start_time` DESC ordering therefore puts the most recently saved session first.
        this.startTime = System.currentTimeMillis();

        super.save();
    }

    @Override
    public void delete() {
        // Child question rows are removed by this session's id before super.delete removes the
        // session row, while getId still identifies it.
        getDatabase().delete("questions", "`exam_passage_id` = ?", new String[]{String.valueOf(getId())});

        super.delete();
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public void setExamId(Exam exam) {
        setExamId(exam.getId());
    }

    public long getExamId() {
        return examId;
    }

    public Date getStartTime() {
        return new Date(startTime);
    }

    public String getFormattedStartTime() {
        // Uses the platform's default locale and its short date and time style.
        return DateFormat.getInstance().format(getStartTime());
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isSessionCompleted = isCompleted;
    }

    public boolean isCompleted() {
        return isSessionCompleted;
    }

    public void setQuestionsOffsets(List<Integer> questionOffsets) {
        // For example, [3, 7, 12] becomes " 3 7 12 ". The outer spaces let every offset, including
        // the first and last, match a "% n %" LIKE pattern.
        this.questionOffsets = " " + StringUtil.join(questionOffsets, " ") + " ";
    }

    public List<Integer> getQuestionsOffsets() {
        List<Integer> questionOffsetsList = new ArrayList<Integer>();
        // The stored value keeps its padding spaces so that LIKE '% n %' lookups match every offset
        String trimmedOffsets = questionOffsets.trim();
        // An all-space value trims to empty, and the method returns an empty list instead of
        // trying to parse it.
        if (trimmedOffsets.length() > 0) {
            String[] strQuestionsOffsets = trimmedOffsets.split(" ");
            for (String strQuestionOffset : strQuestionsOffsets) {
                // Each token must be a decimal integer. Offsets are split on single spaces,
                // matching the separator used by setQuestionsOffsets.
                questionOffsetsList.add(Integer.valueOf(strQuestionOffset));
            }

            return questionOffsetsList;
        }

        return questionOffsetsList;
    }

    public void setCorrectQuestionCount(int count) {
        this.correctQuestionCount = count;
    }

    public int getCorrectQuestionCount() {
        return correctQuestionCount;
    }

    public void setCurrentQuestionIndex(int index) {
        this.currentQuestionIndex = index;
    }

    public int getCurrentQuestionIndex() {
        return currentQuestionIndex;
    }

    public void setIsShuffleAnswersEnabled(boolean enabled) {
        this.shuffleAnswersEnabled = enabled;
    }

    public boolean isShuffleAnswersEnabled() {
        return shuffleAnswersEnabled;
    }

    public void setIsLearningModeEnabled(boolean enabled) {
        this.isLearningModeEnabled = enabled;
    }

    public boolean isLearningModeEnabled() {
        return isLearningModeEnabled;
    }

    public int getProgress() {
        int answeredQuestionsCount = getAnsweredQuestionCount(getContext(), this);
        // The division is done in float and then rounded to a whole percentage. For example, 3
        // answered out of 8 offsets gives 37.5, which rounds to 38.
        return Math.round((float) answeredQuestionsCount / getQuestionsOffsets().size() * 100);
    }

    /**
     * Offsets come back in the session's stored order. Each offset costs one lookup in
     * `questions`.
     */
    public List<Integer> getIncorrectQuestionsOffsets() {
        List<Integer> incorrectQuestionsOffsets = new ArrayList<Integer>();
        List<Integer> questionsOffsets = getQuestionsOffsets();
        for (int questionOffset : questionsOffsets) {
            ExamSessionQuestion examPassageQuestion = ExamSessionQuestion
                    .findByQuestionOffset(getContext(), this, questionOffset);
            // A missing row means the question was never saved for this session, so it counts as
            // incorrect, the same as a saved wrong answer.
            if (examPassageQuestion == null || !examPassageQuestion.isCorrected()) { // wrong or not answered
                incorrectQuestionsOffsets.add(questionOffset);
            }
        }

        return incorrectQuestionsOffsets;
    }
}
