/*
 * Renders a row of segmented toggle buttons, one per LabelValue entry, and tracks which one is
 * selected. Entries come from setElements or, if entries are still empty at inflation, from the
 * itemLabels and itemValues XML attributes. onCreateView then builds a left button, center buttons
 * and a right button whose indexes in buttons match indexes in entries. Each click goes through
 * ToggleListener, which restyles every button, stores the selection, informs a FormFillWatcher
 * once and posts a callback to a host activity that implements ToggleSelectListener. The selected
 * index survives recreation in the saved-state bundle under POSITION.
 */
package com.belremex.sdk.android.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.domain.LabelValue;

import java.util.ArrayList;
import java.util.List;

public class ToggleButtonsFragment extends Fragment {

	/**
	 * Ordered choices; an entry's index is also its button's index in buttons and the position
	 * given to ToggleListener.
	 */
	private List<LabelValue> entries = new ArrayList<LabelValue>();
	/**
	 * Held only until the first selection; markAsFormValidated clears it.
	 */
	private FormFillWatcher watcher;
	/**
	 * Null until a button is clicked or setSelected runs.
	 */
	private LabelValue selected;

	static final String POSITION = "POSITION";

    /**
     * Rebuilt in each onCreateView; ToggleListener and setSelected index into it by entry
     * position, so the view must exist first.
     */
    protected List<Button> buttons = new ArrayList<Button>();

    // todo:this should come from a centralized place
    private int selectedButtonColor;
    private int unSelectedButtonColor;

	/**
	 * Needs an attached activity, since getActivity supplies the input method service.
	 */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);

	    // Attributes are read only when setElements has not already filled entries, so entries set
	    // in code take priority over XML ones.
	    if(entries.isEmpty()) {
		    TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ToggleButtons);
		    try {
			    CharSequence[] labels = a.getTextArray(R.styleable.ToggleButtons_itemLabels);
			    CharSequence[] values = a.getTextArray(R.styleable.ToggleButtons_itemValues);
			    // Labels and values pair by index; if either array is missing or their lengths
			    // differ, no entries are added from XML.
			    if(labels != null && values != null && labels.length == values.length) {
				    for (int i = 0; i<labels.length; i++){
					    entries.add(new LabelValue(labels[i].toString(),values[i].toString()));
				    }
			    }
		    }
		    finally {
			    // A TypedArray must be recycled even when reading throws, hence the finally block.
			    a.recycle();
		    }
	    }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View currentView = null;

		View rv = null;

		rv = inflater.inflate(R.layout.fragment_toggle_buttons, container,
				false);

        Resources res = getResources();
        selectedButtonColor = res.getColor(R.color.toggle_selected_button);
        unSelectedButtonColor = res.getColor(R.color.toggle_unselected_button);

		currentView = rv.findViewById(R.id.change_me_id);
		// Index of the right-hand button; with one entry last is 0, so only the left button gets
		// built.
		int last = entries.size() - 1;

        // Cleared so a recreated view does not keep stale buttons from the previous view ahead of
        // the new ones.
        buttons.clear();
        if(entries.size() > 0) {
            int i = 0;
            // Each merge layout is inflated into rv and contains a view with id change_me_id. Its
            // id is then set to 0, so the next findViewById finds the next inflated button instead
            // of this one.
            rv = inflater.inflate(R.layout.merge_toggle_left_button,
                    (ViewGroup) rv, true);
            currentView = rv.findViewById(R.id.change_me_id);
            currentView.setId(0);
            Button current = (Button)currentView;
            current.setText(entries.get(0).getLabel());
            current.setTypeface(current.getTypeface(),Typeface.BOLD);
            current.setOnClickListener(new ToggleListener(i));
            // Label and state are joined without a space, for example Yes becomes YesUnselected.
            current.setContentDescription(entries.get(0).getLabel() + "Unselected");
            buttons.add(current);
            ++i;
            // Center buttons fill indexes 1 through last minus 1. For four entries last is 3, so
            // indexes 1 and 2 become center buttons and index 3 the right one.
            if(i < last){
                while(i < last){
                    rv = inflater.inflate(R.layout.merge_toggle_center_button,
                            (ViewGroup) rv, true);
                    currentView = rv.findViewById(R.id.change_me_id);
                    currentView.setId(0);
                    current = (Button)currentView;
                    current.setText(entries.get(i).getLabel());
                    current.setTypeface(current.getTypeface(),Typeface.BOLD);
                    current.setOnClickListener(new ToggleListener(i));
                    current.setContentDescription(entries.get(i).getLabel() + "Unselected");
                    buttons.add(current);
                    ++i;
                }
            }
            // Skipped for a single entry, where i is already 1 and equals the size; for two
            // entries i is 1, and index 1 becomes the right button.
            if(i < entries.size()){
                rv = inflater.inflate(R.layout.merge_toggle_right_button,
                        (ViewGroup) rv, true);
                currentView = rv.findViewById(R.id.change_me_id);
                currentView.setId(0);
                current = (Button)currentView;
                current.setText(entries.get(i).getLabel());
                current.setTypeface(current.getTypeface(),Typeface.BOLD);
                current.setOnClickListener(new ToggleListener(i));
                current.setContentDescription(entries.get(i).getLabel() + "Unselected");
                buttons.add(current);
            }
        }

		return rv;

	}



	/**
	 * Captures the entry, its position and the last index when constructed, so it reflects entries
	 * as they were at that moment.
	 */
	private class ToggleListener implements View.OnClickListener {
		private final LabelValue ref;
		private final int position;
		private final int last;

		protected ToggleListener(int pos) {
			position = pos;
			ref = entries.get(pos);
			last = entries.size() - 1;
		}

		/**
		 * Walks every entry so the clicked button gets the selected style and every other button
		 * the reset style. The left check comes first, so a single entry is styled as a left
		 * button.
		 */
		public void onClick(View clickedView) {
			hideKeyboard(clickedView);
			Log.i("click ", " " + position);
			for (int i = 0; i < entries.size(); i++) {
				Button current = buttons.get(i);
				if (i == position) {
					selected = ref;

                    // notify the hosting activity shortly after the click
                    Handler handler = new Handler();
                    // The 15 ms delay defers the callback. getActivity is read when the runnable
                    // runs, so nothing is sent if the fragment is detached by then or the activity
                    // does not implement ToggleSelectListener.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Activity activity = getActivity();
                            if(activity instanceof ToggleButtonsFragment.ToggleSelectListener) {
                                ((ToggleButtonsFragment.ToggleSelectListener)activity).onItemSelected(position,buttons);
                            }
                        }
                    }, 15);


                    if (i == 0) {
                        selectLeft(current);
                    } else if (i == last) {
                        selectRight(current);
                    }else{
                        selectCenter(current);
                    }
                    current.setContentDescription(current.getText().toString()+"Selected");
				} else {


                    if (i == 0){
                        resetLeft(current);
                    }else if(i == last) {
                        resetRight(current);
                    }else{
                        resetCenter(current);
                    }

                    current.setContentDescription(current.getText().toString()+"Unselected");
				}
			}
			// Runs on every click but acts only on the first one after setWatcher, because it
			// clears the watcher.
			markAsFormValidated();


		}

        private void resetLeft(Button current) {
            current.setTextColor(selectedButtonColor);
            current.setBackgroundResource(R.drawable.leftbuttonshape);


        }

        private void resetCenter(Button current) {
            current.setTextColor(selectedButtonColor);
            current.setBackgroundResource(R.drawable.centerbuttonshape);
        }

        private void resetRight(Button current) {
            current.setTextColor(selectedButtonColor);
            current.setBackgroundResource(R.drawable.rightbuttonshape);
        }

        private void selectLeft(Button current) {

            current.setTextColor(unSelectedButtonColor);
            current.setBackgroundResource(R.drawable.leftbuttonshapeclicked);


        }

        private void selectCenter(Button current) {

            current.setTextColor(unSelectedButtonColor);
            current.setBackgroundResource(R.drawable.centerbuttonshapeclicked);

        }

        private void selectRight(Button current) {

            current.setTextColor(unSelectedButtonColor);
            current.setBackgroundResource(R.drawable.rightbuttonshapeclicked);

        }
	}

	/**
	 * Unregisters this fragment and validates once, then drops the watcher so later clicks do not
	 * validate again.
	 */
	private void markAsFormValidated() {
		if (watcher != null) {
			watcher.remove(this);
			watcher.validate();
			watcher = null;
		}
	}

	/**
	 * Registers this fragment and validates right away; a null watcher only clears the field.
	 */
	public void setWatcher(FormFillWatcher watcher) {
		this.watcher = watcher;
		if (this.watcher != null) {

			this.watcher.add(this);
			this.watcher.validate();
		}
	}

	/**
	 * Appends rather than replaces; calling it before inflation also stops onInflate from reading
	 * the XML entries.
	 */
	public void setElements(List<LabelValue> es) {
		entries.addAll(es);

	}

	public LabelValue getSelected() {
		return selected;
	}
	/**
	 * Returns -1 when selected is not found in entries, as before any click.
	 */
	public int getPosition() {
        Log.i("entries"," " + entries.indexOf(selected));
		return entries.indexOf(selected);
	}
	/**
	 * Replays a click on the button at position, so it needs buttons built by onCreateView and a
	 * position inside entries, or buttons.get throws.
	 */
	public void setSelected(int position) {
		new ToggleListener(position).onClick(buttons.get(position));
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Nothing is saved before a selection, so restoration is skipped in that case.
		if (selected != null) {
			savedInstanceState.putInt(POSITION, getPosition());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so buttons exist when the saved position is
		// replayed; the replay also posts onItemSelected and goes through markAsFormValidated.
		if (savedInstanceState != null && savedInstanceState.containsKey(POSITION)) {
			setSelected(savedInstanceState.getInt(POSITION));
		}
	}

    /**
     * Optional callback for the host activity, run on the looper of the thread that handled the
     * click, with the clicked position and the full button list.
     */
    public interface ToggleSelectListener {

        /**
         * Notifies the Activity hosting the fragment of the selected entry.
         *
         * @param position selected entry.
         * @param buttons List of Buttons
         */
        public void onItemSelected(int position,List<Button> buttons);
    }
}
