/*
 * Stores one exam as a row in the `exams` table, identified by a content checksum kept in the
 * `hash` column, and derives how often each question was missed across the exam's completed
 * sessions. getUniqueQuestionsOffsets gathers every question offset that appears in a completed
 * session. getQuestionsIncorrectRetryings then runs one SQL count per offset to build an
 * offset-to-misses map. The two public statistics methods scan that map. Deleting an exam first
 * deletes its sessions, and each session deletion removes that session's question rows.
 */
package com.bradebex.vcemobileandroid.lite.database;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.valrivio.library.sqliteorm.DatabaseEntity;
import com.valrivio.library.sqliteorm.annotation.Column;
import com.valrivio.library.sqliteorm.annotation.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Table(name = "exams")
public class Exam extends DatabaseEntity {

    /**
     * Written to and read from the `hash` column. findByChecksum matches against that column.
     */
    @Column(name = "hash")
    private String checksum;

    public Exam(Context context) {
        super(context);
    }

    /**
     * Returns the first row whose hash equals the checksum, or null when there is none.
     * findOrCreateByChecksum relies on that null to decide whether to insert a new row.
     */
    public static Exam findByChecksum(Context context, String checksum) {
        return findFirst(context,
                Exam.class, "`hash` = ?",
                new String[]{checksum});
    }

    public static Exam findOrCreateByChecksum(Context context, String checksum) {
        Exam exam = findByChecksum(context, checksum);

        if (exam == null) {
            exam = new Exam(context);
            exam.setChecksum(checksum);
            // The new exam is saved at once, so a later findByChecksum with the same checksum
            // finds this row instead of creating a second one.
            exam.save();
        }

        return exam;
    }

    @Override
    public void delete() {
        // Sessions are deleted one at a time through ExamSession.delete, so each also removes its
        // `questions` rows. The exam row itself goes last.
        List<ExamSession> examPassages = ExamSession.getSessions(getContext(), this);
        for (ExamSession examPassage : examPassages) {
            examPassage.delete();
        }

        super.delete();
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return this.checksum;
    }

    /**
     * Returns the highest miss count over all questions seen in completed sessions. For example,
     * counts {3: 1, 7: 4, 12: 0} give 4. With no completed sessions the map is empty and the
     * result is 0.
     */
    public int getMaxIncorrectRetryingCount() {
        SparseIntArray questionsIncorrectRetryings = getQuestionsIncorrectRetryings();

        int maxValue = 0;
        for (int i = 0; i < questionsIncorrectRetryings.size(); i++) {
            int value = questionsIncorrectRetryings.valueAt(i);
            if (value > maxValue) {
                maxValue = value;
            }
        }

        return maxValue;
    }

    /**
     * Keeps the offsets whose miss count is at least retryingCount. SparseIntArray holds its keys
     * in ascending order, so the result is ascending. With {3: 1, 7: 4, 12: 0} and retryingCount 1
     * the result is [3, 7]. A threshold of 0 or less returns every offset.
     */
    public List<Integer> getQuestionsOffsetsWithSpecifiedIncorrectRetryingCountOrMore(int retryingCount) {
        List<Integer> questions = new ArrayList<Integer>();
        SparseIntArray questionsIncorrectRetryings = getQuestionsIncorrectRetryings();

        for (int i = 0; i < questionsIncorrectRetryings.size(); i++) {
            int offset = questionsIncorrectRetryings.keyAt(i);
            int incorrectRetryingCount = questionsIncorrectRetryings.valueAt(i);
            if (incorrectRetryingCount >= retryingCount) {
                questions.add(offset);
            }
        }

        return questions;
    }

    /**
     * Issues one database query per distinct offset, so the cost grows with the number of distinct
     * questions across completed sessions.
     */
    private SparseIntArray getQuestionsIncorrectRetryings() {
        SparseIntArray questionsIncorrectRetryings = new SparseIntArray();

        Set<Integer> uniqueQuestionsOffsets = getUniqueQuestionsOffsets();
        for (Iterator<Integer> iter = uniqueQuestionsOffsets.iterator(); iter.hasNext(); ) {
            int questionOffset = iter.next();
            questionsIncorrectRetryings.put(
                    questionOffset,
                    getQuestionIncorrectRetryingCount(questionOffset));
        }

        return questionsIncorrectRetryings;
    }

    private Set<Integer> getUniqueQuestionsOffsets() {
        List<ExamSession> passages = ExamSession.getCompletedSessions(getContext(), this);

        // A set, so an offset used by several completed sessions is counted only once here. Its
        // actual count comes from the per-offset query.
        Set<Integer> uniqueQuestionsOffsets = new HashSet<Integer>();
        for (ExamSession passage : passages) {
            uniqueQuestionsOffsets.addAll(passage.getQuestionsOffsets());
        }

        return uniqueQuestionsOffsets;
    }

    /**
     * Miss count = number of completed sessions whose offset list contains the offset, minus the
     * number of correct answers to that offset in this exam's completed sessions. For example,
     * offset 7 present in 3 completed sessions and answered correctly in 1 gives 2. The LIKE
     * pattern becomes "% 7 %". It depends on ExamSession padding its offsets with spaces, so that
     * 7 matches " 3 7 12 " but not " 17 ". A session whose question 7 was left unanswered has no
     * correct row, so it counts as a miss.
     */
    private int getQuestionIncorrectRetryingCount(int questionOffset) {
        Cursor cursor = getDatabase().rawQuery("SELECT " +
                "(SELECT COUNT(`_id`) FROM `passages` " +
                "WHERE `exam_id` = ? " +
                "AND `is_passage_completed` = 1 " +
                "AND `questions_offsets` LIKE ?)" +
                " - " +
                "(SELECT COUNT(`q`.`_id`) FROM `questions` `q` " +
                "INNER JOIN `passages` `p` on `q`.`exam_passage_id` = `p`.`_id` " +
                "INNER JOIN `exams` `e` ON `p`.`exam_id` = `e`.`_id` " +
                "WHERE `e`.`_id` = ? " +
                "AND `q`.`is_corrected` = 1 " +
                "AND `p`.`is_passage_completed` = 1 " +
                "AND `q`.`question_offset` = ?)",
                new String[]{
                        String.valueOf(getId()),
                        String.format("%% %s %%", questionOffset),
                        String.valueOf(getId()),
                        String.valueOf(questionOffset)});

        // The outer SELECT has no FROM clause and always yields exactly one row, so moving to the
        // first row and reading column 0 is enough.
        cursor.moveToFirst();
        int incorrectRetryingsCount = cursor.getInt(0);
        cursor.close();

        return incorrectRetryingsCount;
    }
}
