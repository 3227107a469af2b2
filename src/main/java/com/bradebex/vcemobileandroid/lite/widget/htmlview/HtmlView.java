/*
 * A WebView that shows exam pages served by the local web server and drives them through
 * JavaScript. Loading a question stores it along with a shuffle flag. When the page finishes,
 * CustomWebViewClient calls back into checkAnswers and shuffleAnswers, or notifies the
 * CallbacksHolder. Script calls go out through the JavaScriptExecutor, and page messages come back
 * through CustomWebChromeClient to the JavaScriptCommandsHandler.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.QuestionType;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;
import com.bradebex.vcemobileandroid.lite.webserver.WebServer;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.CallbacksHolder;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.JavaScriptCommandsHandler;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.hack.ProxyResetHack;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.js.JavaScriptExecutor;

import java.util.ArrayList;
import java.util.List;

public class HtmlView extends WebView {
    /**
     * This preference value is read once in initialize, so later preference changes reach only
     * views created afterwards.
     */
    private int fontSizeInPercents;
    /**
     * These WebView defaults are captured before any scaling, so every call to
     * setPercentageFontSize starts from the same base and the scaling never compounds.
     */
    private int defaultFontSize;
    private int defaultFixedFontSize;

    private final JavaScriptExecutor jsExecutor = new JavaScriptExecutor(this);
    private final CallbacksHolder callbacks = new CallbacksHolder();
    private final JavaScriptCommandsHandler commandsHandler = new JavaScriptCommandsHandler(this);

    private boolean shouldShuffleAnswers = false;

    /**
     * Null when an address rather than a question is shown; checkAnswers, shuffleAnswers and
     * showExplanation then do nothing.
     */
    private Question question = null;

    public HtmlView(Context context) {
        super(context);
        this.initialize();
    }

    public HtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public HtmlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    public CallbacksHolder getCallbacks() {
        return this.callbacks;
    }

    public void loadData(String html) {
        setPercentageFontSize(this.fontSizeInPercents);

        // In order for data uri's to work properly all these variables should be encoded
        html = html.replace("%", "%25");
        // Percent signs are replaced first so that the escapes added below are not encoded a
        // second time; for example, "5% #1" becomes "5%25 %231".
        html = html.replace("#", "%23");
        html = html.replace("\\", "%5c");
        html = html.replace("?", "%3f");

        loadData(html, "text/html", "UTF-8");
    }

    public void loadDataWithoutCallbackNotification(String html) {
        // A throwaway client handles this one load, so the answer checks, shuffle and
        // contentLoaded notice in CustomWebViewClient do not fire for it.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When the blank page finishes it will attach the proper client
                view.setWebViewClient(new CustomWebViewClient(HtmlView.this));
            }
        });

        loadData(html);
    }

    public void clearContent() {
        // Loads an empty page through the quiet path, so the callbacks are not told that content
        // has loaded.
        loadDataWithoutCallbackNotification("");
    }

    public void loadAddress(String address) {
        // Clearing the question turns the answer steps after page load into no-ops for plain
        // addresses.
        this.question = null;
        this.loadAddressDirect(address);
    }

    private void loadAddressDirect(String address) {
        // The cache is cleared on every load, alongside LOAD_NO_CACHE, so each load fetches the
        // page from the server instead of a cached copy.
        clearCache(true);
        setPercentageFontSize(this.fontSizeInPercents);
        this.loadUrl(String.format("http://localhost:%s/%s", WebServer.getPort(), address));
    }

    public Question getQuestion() {
        return this.question;
    }

    protected boolean shouldShuffleAnswers() {
        return this.shouldShuffleAnswers;
    }

    protected void resetShouldShuffleAnswersOption() {
        this.shouldShuffleAnswers = false;
    }

    public void loadQuestion(Question question, boolean shouldShuffleAnswers) {
        this.question = question;
        // Shuffling needs all three: a request, a SingleChoiceQuestion, and that question allowing
        // it. Any other question type never shuffles.
        this.shouldShuffleAnswers = shouldShuffleAnswers && question instanceof SingleChoiceQuestion && ((SingleChoiceQuestion) question).isAnswersShufflingAllowed();
        this.loadAddressDirect(String.format("%s/%s", question.getQuestionOffset(), question.getFileName()));
    }

    public void setPercentageFontSize(int percent) {
        float screenDensityMultiplier = getResources().getDisplayMetrics().density;
        float webViewFontMultiplier = percent / 100f;
        // Example: default size 16, 150 percent and density 2 give round(16 × 1.5 × 2) = 48.
        getSettings().setDefaultFontSize(Math.round(this.defaultFontSize * webViewFontMultiplier * screenDensityMultiplier));
        getSettings().setDefaultFixedFontSize(Math.round(this.defaultFixedFontSize * webViewFontMultiplier * screenDensityMultiplier));
    }

    public void shuffleAnswers() {
        if (this.question == null || !(this.question instanceof SingleChoiceQuestion)) {
            return;
        }

        // The shuffled order must contain each of the first n letters exactly once, because the
        // swaps below rely on indexOf finding both letters.
        String answersOrder = ((SingleChoiceQuestion) question).getShuffledAnswersOrder();

        List<Pair<Character, Character>> permutations = new ArrayList<Pair<Character, Character>>();

        int answersCount = answersOrder.length();
        String letters = "";
        for (int i = 0; i < answersCount; i++) {
            letters += Character.toString((char) ('A' + i));
        }

        // Swap one pair of letters per pass until the letters match the shuffled order
        boolean lettersMatchOrder;
        // Each pass swaps the needed letter into the first mismatched position and leaves the
        // earlier positions matched, so at most n−1 swaps are recorded. Example: order "CAB"
        // starting from "ABC" records (C,A), giving "CBA", then (A,B), giving "CAB"; the next pass
        // finds every position matched.
        do {
            lettersMatchOrder = true;
            for (int i = 0; i < answersCount; i++) {
                char neededLetter = answersOrder.toCharArray()[i];
                char realLetter = letters.toCharArray()[i];
                lettersMatchOrder &= (neededLetter == realLetter);
                if (!lettersMatchOrder) {
                    permutations.add(new Pair<Character, Character>(neededLetter, realLetter));

                    char[] characters = letters.toCharArray();
                    int neededLetterCharIndex = letters.indexOf(neededLetter);
                    int realLetterCharIndex = letters.indexOf(realLetter);
                    char tmp = characters[neededLetterCharIndex];
                    characters[neededLetterCharIndex] = characters[realLetterCharIndex];
                    characters[realLetterCharIndex] = tmp;
                    letters = new String(characters);

                    break;
                }
            }
        } while (!lettersMatchOrder);

        // The recorded swaps are replayed in the page in the same order, followed by
        // callOnAnswersShuffledCallback, all inside one executor transaction. contentLoaded is not
        // raised on this path.
        this.jsExecutor.startTransaction();
        for (Pair<Character, Character> permutation : permutations) {
            this.jsExecutor.exec("swapAnswers('%s', '%s');", permutation.first, permutation.second);
        }
        jsExecutor.exec("callOnAnswersShuffledCallback();");
        this.jsExecutor.commitTransaction();
    }

    public void setCorrectAnswerVisibility(boolean visibility, boolean inReviewMode, boolean needScroll) {
        if (visibility) {
            // Showing colors the answers before revealing the explanation; hiding reverses that
            // order.
            this.jsExecutor.startTransaction();
            colorizeAnswers(inReviewMode);
            showExplanation(needScroll);
            this.jsExecutor.commitTransaction();
        } else {
            this.jsExecutor.startTransaction();
            hideExplanation();
            decolorizeAnswers();
            this.jsExecutor.commitTransaction();
        }
    }

    public void disableAnswers() {
        // Uses jQuery in the page to disable every input inside an element with class answer.
        this.jsExecutor.exec("$('.answer input').attr('disabled', true);");
    }

    public void removeAnswersHighlighting() {
        this.jsExecutor.exec("removeAnswersHighlighting();");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize() {
        ProxyResetHack.getInstance().resetProxy(getContext());

        this.fontSizeInPercents = Preferences.getInstance().getIntPreference(getContext(), PreferenceOption.FontSize);
        this.defaultFontSize = getSettings().getDefaultFontSize();
        this.defaultFixedFontSize = getSettings().getDefaultFixedFontSize();

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setNeedInitialFocus(false);
        // JavaScript must be enabled for both directions: executor calls into the page and command
        // messages out of it.
        getSettings().setJavaScriptEnabled(true);

        // The clients are installed after the settings above. loadDataWithoutCallbackNotification
        // later replaces the view client for a single load.
        setWebViewClient(new CustomWebViewClient(this));
        setWebChromeClient(new CustomWebChromeClient(this.commandsHandler));
    }

    protected void checkAnswers() {
        // Only single-choice questions carry checked letters, and a null letter string sends no
        // script.
        if (this.question == null || !(this.question instanceof SingleChoiceQuestion)) {
            return;
        }

        String checkedAnswers = ((SingleChoiceQuestion) this.question).getCheckedAnswersLetters();
        if (null != checkedAnswers) {
            // Reapplies the stored checked letters after each page load; for example, "AC" sends
            // checkAnswers('AC');.
            this.jsExecutor.exec("checkAnswers('%s');", checkedAnswers);
        }
    }

    private void colorizeAnswers(boolean inReviewMode) {
        this.jsExecutor.exec("colorizeAnswers(%s);", inReviewMode);
    }

    private void showExplanation(boolean needScroll) {
        String jsCode = null;
        if (null != this.question) {
            // Question types not listed below leave jsCode null, so no script is sent.
            switch (this.question.getType()) {
                case HotArea:
                case SingleChoice:
                case MultipleChoice:
                case PointAndShoot:
                case SelectAndPlace:
                    jsCode = String.format("showExplanation(%s);", needScroll);
                    break;
                case FillInTheBlank:
                    String userAnswer = ((FillInTheBlankQuestion) this.question).getUserAnswer();
                    // Backslashes and line breaks are escaped, and angle brackets and double quotes
                    // become entities, so the answer shows as text and does not end the quoted
                    // script argument.
                    userAnswer = userAnswer.replace("\\", "\\\\").replace("\n", "\\n").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
                    // Example: needScroll true and the answer a"b give showExplanation(true,
                    // "a&quot;b");.
                    jsCode = String.format("showExplanation(%s, \"%s\");", needScroll, userAnswer);
                    break;
            }
        }

        if (null != jsCode) {
            this.jsExecutor.exec(jsCode);
        }
    }

    private void decolorizeAnswers() {
        this.jsExecutor.exec("decolorizeAnswers();");
    }

    private void hideExplanation() {
        this.jsExecutor.exec("hideExplanation();");
    }
}
