/*
 * Maps each question kind to the Question subclass that holds its data, read back through
 * getQuestionClass; because the two choice kinds share one class, the class alone cannot tell them
 * apart.
 */
package com.bradebex.vcemobileandroid.examparser.question;

/**
 * Kind of a question and the class that holds it; MultipleChoice shares SingleChoiceQuestion.
 */
public enum QuestionType {
    SingleChoice(SingleChoiceQuestion.class),
    MultipleChoice(SingleChoiceQuestion.class),
    FillInTheBlank(FillInTheBlankQuestion.class),
    PointAndShoot(PointAndShootQuestion.class),
    HotArea(HotAreaQuestion.class),
    SelectAndPlace(SelectAndPlaceQuestion.class);

    private final Class<? extends Question> questionClass;

    QuestionType(Class<? extends Question> questionClass) {
        this.questionClass = questionClass;
    }

    public Class<? extends Question> getQuestionClass() {
        return questionClass;
    }
}
