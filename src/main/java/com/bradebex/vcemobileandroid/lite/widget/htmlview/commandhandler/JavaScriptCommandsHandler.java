/*
 * Turns command names sent by the page's JavaScript into runs of matching executor classes. For
 * each call, execute looks up a class in a static table, builds a fresh instance through its
 * HtmlView constructor by reflection, and passes the JSON parameters to it. Unknown names are
 * ignored. Checked reflection and JSON errors are printed and swallowed, while unchecked
 * exceptions thrown by an executor still reach the caller. Every executor receives the HtmlView
 * this handler was built with.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler;

import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.AnswerCheckedChangedCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.AnswersShuffledCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.CaseStudyButtonClickedCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.ChangeAnswerPositionLetterCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.ExhibitsButtonClickedCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.HotAreaButtonClickedCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.ImageClickedCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.OpenUrlCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.PointAndShootButtonClickedCommandExecutor;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor.SelectAndPlaceButtonClickedCommandExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScriptCommandsHandler. Handle commands from html source via javascript interface.
 */
public class JavaScriptCommandsHandler {

    /**
     * Command executors mapping by command name.
     */
    private static final Map<String, Class<? extends CommandExecutor>> executors = new HashMap<>();

    static {
        // Keys must match the page's command strings exactly, including case; a name absent from
        // this table is dropped silently by execute.
        executors.put("openUrl", OpenUrlCommandExecutor.class);
        executors.put("onImageClicked", ImageClickedCommandExecutor.class);
        executors.put("onCaseStudyButtonClicked", CaseStudyButtonClickedCommandExecutor.class);
        executors.put("onExhibitsButtonClicked", ExhibitsButtonClickedCommandExecutor.class);
        executors.put("onAnswersShuffled", AnswersShuffledCommandExecutor.class);
        executors.put("onAnswerCheckedChanged", AnswerCheckedChangedCommandExecutor.class);
        executors.put("changeAnswerPositionLetter", ChangeAnswerPositionLetterCommandExecutor.class);
        executors.put("onPointAndShootButtonClicked", PointAndShootButtonClickedCommandExecutor.class);
        executors.put("onHotAreaButtonClicked", HotAreaButtonClickedCommandExecutor.class);
        executors.put("onSelectAndPlaceButtonClicked", SelectAndPlaceButtonClickedCommandExecutor.class);
    }

    /**
     * Handed unchanged to every executor this handler creates.
     */
    private final HtmlView htmlView;

    public JavaScriptCommandsHandler(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    /**
     * Execute some command with parameters.
     * @param command - Command name.
     * @param params - Parameters of command as JSONObject.
     */
    public void execute(String command, JSONObject params) {
        // Null for an unknown command, and for a null command, since HashMap accepts a null key
        // and simply finds no entry.
        Class<? extends CommandExecutor> executorClass = executors.get(command);
        if (executorClass != null) {
            try {
                // getConstructor finds only public constructors, so each listed class needs a
                // public (HtmlView) constructor, or NoSuchMethodException is raised here.
                Constructor<? extends CommandExecutor> ctor = executorClass.getConstructor(HtmlView.class);
                // A new executor per command means executors hold no state from one command to the
                // next.
                CommandExecutor executor = ctor.newInstance(htmlView);
                // A missing or mistyped parameter surfaces here as JSONException, for example
                // onImageClicked sent without imageSrc.
                executor.exec(params);
            } catch (IllegalAccessException e) {
                // The caught exceptions only go to the stack trace; execute returns normally and
                // the page is not told.
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Wraps an exception thrown inside an executor's constructor.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
