/*
 * Enables one or two submit buttons only while every registered field counts as filled. Each
 * registered TextView, CheckBox or Spinner gets its own listener. That listener sits in the
 * watchers set while its field is unfilled and leaves it once the field becomes filled. After each
 * change, validate enables the buttons exactly when the set is empty. setWatching(false) freezes
 * button state, because validate then does nothing.
 */
package com.belremex.sdk.android.common.ext;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Watches whether all of the fields are filled and enables a button
 */
public class FormFillWatcher {
	/**
	 * Holds the listener of each field currently failing; an empty set means the form is complete.
	 */
	private final Set<Object> watchers = new HashSet<>();
	/**
	 * The listener currently set on each registered CheckBox or Spinner.
	 */
	private final Map<View, Object> boxWatchers = new HashMap<>();
	/**
	 * While false, validate leaves both buttons as they are.
	 */
	private boolean isWatching = true;

	private final Button      primarySubmitButton;
	/**
	 * Optional; validate null-checks it, so the one-button constructor works.
	 */
	private Button      secondarySubmitButton;

	public FormFillWatcher(final Button primarySubmitButton) {
		this.primarySubmitButton = primarySubmitButton;
	}

	public FormFillWatcher(final Button primarySubmitButton, final Button secondarySubmitButton) {
		this.primarySubmitButton = primarySubmitButton;
		this.secondarySubmitButton = secondarySubmitButton;
	}

	/**
	 * Add a TextView
	 */
	public void register(final TextView view, final Validator validator) {
		if(!watchers.contains(view)) {
			final TextWatcher watcher = new TextWatcher() {

				@Override
				public void onTextChanged(final CharSequence s, final int start,
				                          final int before, final int count) {}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start,
				                              final int count, final int after) {}

				@Override
				public void afterTextChanged(final Editable s) {
					// A passing value removes this listener from the unfilled set and a failing
					// one adds it, then the buttons are recomputed.
					if (validator.validate(s)) {
						remove(this);
					} else {
						add(this);
					}
					validate();
				}
			};

			view.addTextChangedListener(watcher);

			// Seeds the initial state: for example, an empty field whose validator rejects empty
			// text is counted as unfilled before any edit, so validate disables the buttons.
			if (!validator.validate(view.getEditableText())) {
				add(watcher);
			}

			validate();
		}
	}

	/**
	 * Add a CheckBox
	 */
	public void register(final CheckBox box) {
		if(!watchers.contains(box)) {
			final CompoundButton.OnCheckedChangeListener watcher = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					if(isChecked) {
						remove(this);
					} else {
						add(this);
					}

					validate();
				}
			};

			box.setOnCheckedChangeListener(watcher);
			// put returns the listener previously stored for this box, or null; removing it drops
			// a stale entry so a replaced listener can no longer block the buttons.
			remove(boxWatchers.put(box, watcher));

			if(!box.isChecked()) {
				add(watcher);
			}

			validate();
		}
	}

	/**
	 * Add a Spinner
	 */
	public void registerSpinner(final Spinner spinner,final ArrayList<String> yearsList) {
		if(!watchers.contains(spinner)) {
			final AdapterView.OnItemSelectedListener watcher = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> parent,final View view, final int position,final long id) {
					// Position 0 is treated as the unselected placeholder. Selecting position 3,
					// for example, removes the listener and sets the description to
					// yearsList.get(3) + " Selected". yearsList needs an entry for every spinner
					// position, or get throws IndexOutOfBoundsException.
					if (position != 0) {
						remove(this);
						parent.getItemAtPosition(position);
						parent.setContentDescription(yearsList.get(position) + " Selected");
					} else {
						add(this);
						parent.getItemAtPosition(0);
						parent.setContentDescription(yearsList.get(0));
					}
					validate();
				}
				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
					// Decides from the spinner's current selection rather than assuming it is
					// cleared.
					if(parent.getSelectedItemPosition() != 0) {
						remove(this);
					} else {
						add(this);
					}
					validate();
				}
			};
			spinner.setOnItemSelectedListener(watcher);
			remove(boxWatchers.put(spinner, watcher));
			// A spinner starting on position 0 counts as unfilled until the user picks another
			// item.
			if(spinner.getSelectedItemPosition() == 0) {
				add(watcher);
			}
			validate();
		}
	}

	/**
	 * Each listener is counted once, so repeated failures do not need matching removals.
	 */
	public void add(final Object watcher) {
		if(!watchers.contains(watcher)) {
			watchers.add(watcher);
		}
	}

	public void remove(final Object watcher) {
		watchers.remove(watcher);
	}

	/**
	 * Both buttons get the same state: enabled only when no field is unfilled.
	 */
	public void validate() {
		if(isWatching) {
			if(watchers.isEmpty()) {
				primarySubmitButton.setEnabled(true);
				if(secondarySubmitButton != null) {
					secondarySubmitButton.setEnabled(true);
				}
			} else {
				primarySubmitButton.setEnabled(false);
				if(secondarySubmitButton != null) {
					secondarySubmitButton.setEnabled(false);
				}
			}
		}
	}

	public boolean isWatching() {
		return this.isWatching;
	}

	/**
	 * Does not re-run validate; call validate after turning watching back on so the buttons match
	 * the current fields.
	 */
	public void setWatching(final boolean isWatching) {
		this.isWatching = isWatching;
	}
}
