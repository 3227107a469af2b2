/*
 * Settings dialog that picks a font size percentage with a seek bar and shows a live preview in an
 * HtmlView. The seek bar runs from 0 to max minus min and each position is offset by the minimum,
 * so the tracked value stays within the resource range; the preview is resized on each change and
 * once its HTML has loaded. The value is persisted as an int only when the dialog closes
 * positively, and the summary formats the stored value into its text.
 */
package com.bradebex.vcemobileandroid.lite.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.ColorUtil;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnContentLoadedListener;

public class FontSizePreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Filled with the preview background color; margins and padding are cleared so the sample
	 * fills the view.
	 */
	private static final String CSS_BLOCK = "<style type=\"text/css\">* { margin: 0; padding: 0; background: %s !important; }</style>";
	/**
	 * The doubled percent signs come out of String.format as a literal "100%"; the single %s takes
	 * the sample text, centered by the table cell.
	 */
	private static final String SAMPLE_TEXT_WRAPPER = "<table _id=\"wrapper-table\" width=\"100%%\" height=\"100%%\"><tr align=\"center\" valign=\"center\"><td>%s</td></tr></table>";
	
	private TextView mValueText;
	private SeekBar mSeekBar;
	private HtmlView mPreviewText;

	/**
	 * Field initializers run after the super constructor, so getContext already returns the
	 * context here.
	 */
	private final int mMinValue = getContext().getResources().getInteger(R.integer.preference_fontSizeMinValue);
	private final int mMaxValue = getContext().getResources().getInteger(R.integer.preference_fontSizeMaxValue);
	private final int mDefaultValue = getContext().getResources().getInteger(R.integer.preference_fontSizeDefaultValue);
	private int mCurrentValue;
	
    public FontSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected View onCreateDialogView() {
    	// Reloaded from storage on each open, so moves made in a cancelled dialog are dropped.
    	mCurrentValue = getPersistedInt(mDefaultValue);
    	
        View view = LayoutInflater.from(getContext()).inflate(R.layout.font_size_preference, null);
        
        ((TextView) view.findViewById(R.id.minValue)).setText(Integer.toString(mMinValue) + "%");
        ((TextView) view.findViewById(R.id.maxValue)).setText(Integer.toString(mMaxValue) + "%");
        
        mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // Example: with min 50 and max 200 the bar spans 0..150, and a stored 120 sets progress
        // 70.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);
        
        mValueText = (TextView) view.findViewById(R.id.currentValue);
        mValueText.setText(Integer.toString(mCurrentValue) + "%");
        
        mPreviewText = (HtmlView) view.findViewById(R.id.preview);
        mPreviewText.setVerticalScrollBarEnabled(false);
        // Applies the current size once the HTML has finished loading, in addition to each seek
        // bar change.
        mPreviewText.getCallbacks().setOnContentLoadedListener(new OnContentLoadedListener() {
			@Override
			public void onContentLoaded() {
				updatePreviewTextFontSize();
			}
		});
        String cssBlock = String.format(CSS_BLOCK, ColorUtil.colorToHtmlColor(getContext().getResources()
				.getColor(android.R.color.darker_gray)));
        String tableWrapperHtml = String.format(SAMPLE_TEXT_WRAPPER, 
				getContext().getString(R.string.preference_fontSizePreviewSampleText));
        mPreviewText.loadData(cssBlock + tableWrapperHtml);
        
        return view;
    }
    
    protected void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
    	if (positiveResult) {
			if (shouldPersist()) {
				persistInt(mCurrentValue);
			}
			// Asks the framework to refresh this preference's view, so the summary shows the newly
			// stored value.
			notifyChanged();
		}
    }
    
    public CharSequence getSummary() {
    	// The summary resource text is a format pattern, filled with the stored int or the default
    	// when nothing is stored.
    	String summary = super.getSummary().toString();
    	
    	int value =  getPersistedInt(mDefaultValue);
    	
    	return String.format(summary, value);
    }

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
		// Example: min 50 and progress 70 give 120, shown as "120%".
		mCurrentValue = mMinValue + progress;
		mValueText.setText(Integer.toString(mCurrentValue) + "%");
		updatePreviewTextFontSize();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {}

	private void updatePreviewTextFontSize() {
		mPreviewText.setPercentageFontSize(mCurrentValue);
	}
}
