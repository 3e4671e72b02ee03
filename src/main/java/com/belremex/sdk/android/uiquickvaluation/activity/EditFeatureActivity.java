/*
 * Lets the user change which options of one equipment option group are selected, then writes those
 * choices back into the stored equipment options. The group comes in through the intent, and the
 * stored options are loaded from the persistence service. Options sharing a mutually exclusive
 * group name become radio buttons, and all other options become checkboxes. Each toggle updates
 * the matching item in the local group. Done copies those selections into the stored group with
 * the same code, saves the stored options and finishes, while Cancel or back just finishes.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.common.view.AlertDialogFontHelper;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroup;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItemContent;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditFeatureActivity extends LogSupportActivity {

  private static final String TAG = "EditFeatureAct";

  /**
   * The group being edited on screen; every checkbox and radio listener writes its selection here,
   * and doneClicked reads it back.
   */
  protected OptionGroup localOptionGroup;
  /**
   * Persisted options loaded in onCreate; stays null when the lookup throws, and doneClicked then
   * finishes without saving.
   */
  protected EquipmentOptions localEquipmentOptions;

  private LinearLayout singleContainer;
  private LinearLayout checkboxContainer;

  /**
   * Height in pixels given to both radio buttons and info-icon rows; the icons sit in a separate
   * column beside the radio group, so equal heights keep each icon level with its button.
   */
  private final int CHOICE_ITEM_HEIGHT = 150;

  /**
   * Options shown as independent checkboxes, including those left alone in a mutually exclusive
   * group.
   */
  private List<OptionGroupItem> checkboxList;
  /**
   * Mutually exclusive group name mapped to its options in intent order; after onCreate's cleanup
   * only groups with two or more options remain.
   */
  private Map<String, List<OptionGroupItem>> radioMap;

  private LayoutInflater inflater;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_feature);

    //Setup toolbar
    Toolbar toolbar = findViewById(R.id.toolbarLayout);
    final TextView leftText = toolbar.findViewById(R.id.toolbar_left);
    leftText.setContentDescription("Cancel Button");
    final TextView rightText = toolbar.findViewById(R.id.toolbar_right);
    rightText.setContentDescription("Done Button");

    Utility.setStatusBarColor(this);

    leftText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EditFeatureActivity.this.finish();
      }
    });

    rightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doneClicked();
      }
    });

    Intent intent = getIntent();
    // pass fields through intent
    Bundle extras = intent.getExtras();

    // The caller passes the group to edit under "OPTION_GROUP_ITEM".
    localOptionGroup = (OptionGroup) extras.getSerializable("OPTION_GROUP_ITEM");

    try {
      // A failed load is only logged, so the screen still opens for editing.
      localEquipmentOptions = getLocalEquipmentOptions();
    } catch (Exception ex) {
      log.e(TAG, "onCreate: ", ex);
    }

    radioMap = new HashMap<>();
    checkboxList = new ArrayList<>();

    String title = localOptionGroup.getOptionGroupName();
    // Long names are cut to 12 characters plus an ellipsis, e.g. "Interior Features" becomes
    // "Interior Fea...".
    if (title.length() > 12) {
      title = title.substring(0, 12) + "...";
    }
    TextView name = (TextView) findViewById(R.id.toolbar_title);
    name.setText(getString(R.string.toolbar_edit_text) + " " + title);
    // Marks the toolbar title as a heading for accessibility services.
    ViewCompat.setAccessibilityDelegate(name, new AccessibilityDelegateCompat() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setHeading(true);
      }
    });

    // Sorts each option by its mutually exclusive group name; a null name sends it straight to the
    // checkbox list.
    for (final OptionGroupItem item : localOptionGroup.getOptions()) {
      String radioGroupName = item.getOption().getMutuallyExclusiveGroup();
      if (radioGroupName != null) {
        if (radioMap.containsKey(radioGroupName)) {
          radioMap.get(radioGroupName).add(item);
        } else {
          List<OptionGroupItem> groupItems = new ArrayList<>();
          groupItems.add(item);
          radioMap.put(radioGroupName, groupItems);
        }
      } else {
        checkboxList.add(item);
      }
    }

    // A radio group with one button could never be unchecked, so such single options move to the
    // checkbox list. Their keys are gathered first and removed after the loop, because removing
    // from the map while iterating its keySet would throw ConcurrentModificationException.
    List<String> removalKeys = new ArrayList<>();
    for (String key : radioMap.keySet()) {
      if (radioMap.get(key).size() == 1) {
        checkboxList.add(radioMap.get(key).get(0));
        removalKeys.add(key);
      }
    }

    for (String removeKey : removalKeys) {
      radioMap.remove(removeKey);
    }

    singleContainer = (LinearLayout) findViewById(R.id.single_choice_list_container);

    inflater = LayoutInflater.from(this);
    // HashMap iteration order is not defined, so groups may appear in any order on screen.
    for (String radioName : radioMap.keySet()) {

      RelativeLayout new_view = (RelativeLayout) inflater.inflate(R.layout.view_radiogroup_and_info, null);

      RadioGroup newRadioGroup = (RadioGroup) new_view.findViewById(R.id.radio_group);
      LinearLayout infoIconList = (LinearLayout) new_view.findViewById(R.id.radio_info_section);

      for (final OptionGroupItem item : radioMap.get(radioName)) {

        //my custom inflater for the list of info icons
        RelativeLayout choice_view = (RelativeLayout) inflater.inflate(R.layout.view_custom_radio_info, null);
        // Each info row gets the same fixed height as its radio button, and is focusable so
        // accessibility can reach it.
        choice_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CHOICE_ITEM_HEIGHT));
        choice_view.setFocusable(true);
        infoIconList.addView(choice_view); // add a new info icon to the main layout

        //the info icon
        ImageView infoIcon = (ImageView) choice_view.findViewById(R.id.edit_item_radio_button_info);
        infoIcon.setContentDescription(item.getOption().getAbbreviationDescription() + " Info");

        //on click listeners for the info icons
        infoIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            OptionGroupItemContent optionItem = item.getOption();
            showInfoDialog(optionItem.getAbbreviationDescription(), optionItem.getDescription());
          }
        });

        //the radio buttons themselves
        final RadioButton newRadioButton = (RadioButton) inflater.inflate(R.layout.view_custom_radio_button, null);
        newRadioButton.setText(item.getOption().getAbbreviationDescription());

        // Adding buttons to one RadioGroup means checking one unchecks the rest of that group.
        newRadioGroup.addView(newRadioButton, ViewGroup.LayoutParams.WRAP_CONTENT, CHOICE_ITEM_HEIGHT);
        // The initial check happens before the listener is attached, so loading the saved state
        // triggers no update and no analytics event.
        if (item.isSelected()) {
          newRadioButton.setChecked(true);
        }

        // Tells screen readers to visit this info row after its radio button rather than before
        // it.
        ViewCompat.setAccessibilityDelegate(choice_view, new AccessibilityDelegateCompat() {
          @Override
          public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setTraversalAfter(newRadioButton);
          }
        });

        // When the selection moves, this fires for both buttons: the unchecked one clears its item
        // and the checked one sets it. Only the check posts an analytics event.
        newRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateEquipmentOption(item.getOptionCode(), isChecked);
            if(isChecked) {
              AnalyticsEvent event = new AnalyticsEvent("INFO_" + item.getOption().getAbbreviationDescription(), AnalyticsEventType.NULL.getDesc());
              CommonEventBus.analyticsEventBus.post(event);
            }
          }
        });
      }
      // Each radio group is followed by a border line.
      singleContainer.addView(new_view);
      RelativeLayout border_view = (RelativeLayout) inflater.inflate(R.layout.view_edit_feature_border_line,null);
      singleContainer.addView(border_view);
    }

    checkboxContainer = (LinearLayout) findViewById(R.id.checkbox_list_container);

    for (final OptionGroupItem item : checkboxList) {
      RelativeLayout new_view = (RelativeLayout) inflater.inflate(R.layout.view_edit_feature_checkbox_item, null);
      final TextView description = (TextView) new_view.findViewById(R.id.edit_feature_checkbox_item_text);
      description.setText(item.getOption().getAbbreviationDescription());

      checkboxContainer.addView(new_view, ViewGroup.LayoutParams.WRAP_CONTENT, CHOICE_ITEM_HEIGHT);

      ImageView infoIcon = (ImageView) new_view.findViewById(R.id.edit_item_checkbox_info);
      infoIcon.setContentDescription(item.getOption().getAbbreviationDescription() + " Info");

      infoIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          OptionGroupItemContent optionItem = item.getOption();
          showInfoDialog(optionItem.getAbbreviationDescription(), optionItem.getDescription());
        }
      });

      CheckBox checkbox = (CheckBox) new_view.findViewById(R.id.edit_feature_checkbox);
      // Checked before the listener is set, so restoring state fires no callback.
      if (item.isSelected()) {
        checkbox.setChecked(true);
      }
      // Unlike radio buttons, checkboxes post the analytics event on both check and uncheck.
      checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          updateEquipmentOption(item.getOptionCode(), isChecked);
          AnalyticsEvent event = new AnalyticsEvent("INFO_" + item.getOption().getAbbreviationDescription(),AnalyticsEventType.NULL.getDesc() );
          CommonEventBus.analyticsEventBus.post(event);
        }
      });
    }
  }

  /**
   * Shows an option's description in a dialog built from the helper's title and message views. The
   * positive button can only be bolded in onShow, because AlertDialog creates its buttons when
   * shown. The logged event name is the INFO_ICON description, an underscore, and the title with
   * all whitespace removed and then passed through removeExtraSymbol; e.g. "Power Seats" becomes
   * "PowerSeats" before that last step.
   */
  private void showInfoDialog(String title, String message) {
    AlertDialog.Builder builder;
    builder = new AlertDialog.Builder(this);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    View v = AlertDialogFontHelper.createMessageView(message, this);
    builder.setView(v).setCustomTitle(AlertDialogFontHelper.createTitleView(title, this));
    AlertDialog alert = builder.create();
    alert.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        Button pbutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        pbutton.setTypeface(null, Typeface.BOLD);
      }
    });
    alert.show();
    AnalyticsUtility.postEvent(AnalyticsEventType.INFO_ICON.getDesc() + "_" + Utility.removeExtraSymbol(title.replaceAll("\\s", "")), AnalyticsEventType.NULL.getDesc());
  }


  /**
   * Back behaves like Cancel: it finishes without saving any changes.
   */
  @Override
  public void onBackPressed() {
    this.finish();
  }

  /**
   * Sets the selection on the first local option whose code matches; a code not present is
   * ignored.
   */
  private void updateEquipmentOption(String optionCode, boolean checked) {
    for (OptionGroupItem option : localOptionGroup.getOptions()) {
      if (option.getOptionCode().equals(optionCode)) {
        option.setSelected(checked);
        break;
      }
    }
  }

  /**
   * Finds the stored group with the same code as the edited one and copies the selected flag for
   * each option code present in both. Stored options with no local counterpart keep their value,
   * and the loop stops after the first matching group. If no group matches, the stored options are
   * still saved unchanged before the screen finishes.
   */
  protected void doneClicked() {
    if (localEquipmentOptions == null) {
      log.e(TAG, "doneClicked: no stored equipment options");
      finish();
      return;
    }
    for (final OptionGroup group : localEquipmentOptions.getOptionGroups()) {
      if (group.getOptionGroupCode().equals(localOptionGroup.getOptionGroupCode())) {
        for (final OptionGroupItem eOption1 : group.getOptions()) {
          for (final OptionGroupItem eOption2 : localOptionGroup.getOptions()) {
            if (eOption1.getOptionCode().equals(eOption2.getOptionCode())) {
              eOption1.setSelected(eOption2.isSelected());
            }
          }
        }
        break;
      }
    }

    saveEquipmentOptions();

    finish();
  }

  /**
   * Reads the equipment options stored under the configurator's option key; any exception is
   * logged and null is returned.
   */
  protected EquipmentOptions getLocalEquipmentOptions() {
    EquipmentOptions localQuickValuationOptions = null;

    try {
      localQuickValuationOptions = DataService.getInstance(this).getPersistenceService().find(QuickValPhotoCaptureConfigurator.getOptionKey(this), EquipmentOptions.class);
    } catch (Exception e) {
      log.e(TAG, e.getMessage());
    }

    return localQuickValuationOptions;
  }

  /**
   * Overwrites the whole stored EquipmentOptions under the same key that getLocalEquipmentOptions
   * reads; a failure is only logged, and doneClicked still finishes.
   */
  protected void saveEquipmentOptions() {
    try {
      DataService.getInstance(this).getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOptionKey(this), localEquipmentOptions);
    } catch (Exception e) {
      log.e(TAG, e.getMessage());
    }
  }

}
