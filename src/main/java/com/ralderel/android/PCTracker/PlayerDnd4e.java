/*
 * Tracks a D&D 4e character sheet stored through DatabaseAdapter, split into fragments and dialog
 * fragments nested in PlayerDnd4e. Play hosts four tabs and adds each tab's fragment the first
 * time that tab is shown, under the tags "Overview", "Conditions", "Skills" and "Notes". The
 * damage, healing, rest, buff and note dialogs find the Overview by that tag and call its methods,
 * so the Overview tab must exist before any of them is created. Overview keeps hit points, surges,
 * power points and action points in fields; its saveState writes those back and then reloads
 * everything through populateFields. Create and Edit write stat attributes for a new or existing
 * player, while Conditions and Skills read and write their own rows directly.
 */
package com.ralderel.android.PCTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serves only as a container for the static nested fragments and the shared skill and condition
 * tables; it declares no instance fields or methods of its own.
 */
public class PlayerDnd4e extends Player {
	/**
	 * Value view ids for each skill, in the same order as skills and skillsTrainId. Index i in all
	 * three arrays refers to one skill, which lets Skills and EditSkills pair them in one loop. A
	 * new skill must go in at the same position in all three arrays.
	 */
	private static int[] skillsViewId = {R.id.acrobatics_value, R.id.arcana_value, R.id.athletics_value,
		R.id.bluff_value, R.id.diplomacy_value, R.id.dungeoneering_value, R.id.endurance_value,
		R.id.heal_value, R.id.history_value, R.id.insight_value, R.id.intimidate_value,
		R.id.nature_value, R.id.perception_value, R.id.religion_value, R.id.stealth_value,	
		R.id.streetwise_value, R.id.thievery_value };

	/**
	 * Skill keys as stored in the "skill" column of the skill rows. populateFields in Skills and
	 * EditSkills looks views up by these exact names, so every stored skill name must appear here.
	 */
	private static String[] skills = {"acrobatics", "arcana", "athletics", "bluff", "diplomacy",
		"dungeoneering", "endurance", "heal", "history", "insight", "intimidate", "nature", "perception",
		"religion", "stealth", "streetwise", "thievery" };
	
	/**
	 * Trained check box ids, parallel to skills and skillsViewId by index.
	 */
	private static int[] skillsTrainId = {R.id.acrobatics_trained, R.id.arcana_trained, R.id.athletics_trained,
		R.id.bluff_trained, R.id.diplomacy_trained, R.id.dungeoneering_trained, R.id.endurance_trained,
		R.id.heal_trained, R.id.history_trained, R.id.insight_trained, R.id.intimidate_trained,
		R.id.nature_trained, R.id.perception_trained, R.id.religion_trained, R.id.stealth_trained,	
		R.id.streetwise_trained, R.id.thievery_trained };

	/**
	 * Names that TakeDamage offers in its spinner, minus any already set. They are compared with
	 * equals against the stored condition names, so spelling and capitals must match those rows.
	 */
	private static String[] conditions = {"Blinded", "Dazed", "Deafened", "Dominated", "Dying", "Helpless",
		"Immobilized", "Marked", "Petrified", "Prone", "Restrained", "Slowed", "Stunned", "Surprised",
		"Unconscious", "Weakened" };

	/**
	 * Dialog that adjusts the buff of one defense. The plus, minus and clear buttons change only
	 * the local total; the database is written only when Done passes that total to the Overview.
	 */
	public static class BuffDefense extends DialogFragment implements View.OnClickListener {
		private TextView title2;
		private TextView title3;

		/**
		 * Running buff total. It starts from the stored buff passed in, so Done stores an absolute
		 * value rather than a change. For example, a stored buff of 2 followed by +3 stores 5.
		 */
		private int mBuff;
		private int mValue;
		private String mType;

		private Overview parent;
		
		/**
		 * Packs the type, the current defense value and the current buff into the arguments
		 * Bundle, which onCreate reads back. The value and buff must be non-null when passed as
		 * Integer fields, since they unbox to int here.
		 */
		public static BuffDefense newInstance(Long id, String type, int value, int buff, Context c) {
			BuffDefense frag = new BuffDefense();
			Bundle args = new Bundle();
			args.putLong("id", id);
			args.putString("type", type);
			args.putInt("value", value);
			args.putInt("buff", buff);
			frag.setArguments(args);
			return frag;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Looks the Overview up by the tag Play.updateTab gives it. Done later calls addBuff
            // and populateFields on it.
            parent = (Overview)
            	getFragmentManager().findFragmentByTag("Overview");
            mType = getArguments().getString("type");
            mValue = getArguments().getInt("value");
            mBuff = getArguments().getInt("buff");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.playerdnd4e_overview_buff, container, false);

        	getDialog().setTitle("Buff "+mType);

        	title2 = (TextView)v.findViewById(R.id.buff_title2);
        	title3 = (TextView)v.findViewById(R.id.buff_title3);

        	// Shows the starting value and buff before any button is pressed.
        	populateFields();
        	
        	View button = v.findViewById(R.id.plus1_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.plus2_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.plus3_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.plus4_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.plus5_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.minus1_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.minus2_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.minus3_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.minus4_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.minus5_button);
        	button.setOnClickListener(this);

        	button = v.findViewById(R.id.done_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.clear_button);
        	button.setOnClickListener(this);
        	return v;
        }
        
        /**
         * Shows the unbuffed defense and the running buff. mValue is set only in onCreate, so only
         * the buff line changes while the dialog is open.
         */
        public void populateFields() {
        	title2.setText("Current value: "+Integer.toString(mValue));
        	title3.setText("Current buff: "+Integer.toString(mBuff));
        }

		/**
		 * Each +n or -n button shifts mBuff by n, with no bound in either direction. For example,
		 * a buff of 2 followed by -5 becomes -3, and Done would store -3.
		 */
		public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.plus1_button:
    			mBuff = mBuff + 1;
    			break;
    		case R.id.plus2_button:
    			mBuff = mBuff + 2;
    			break;
    		case R.id.plus3_button:
    			mBuff = mBuff + 3;
    			break;
    		case R.id.plus4_button:
    			mBuff = mBuff + 4;
    			break;
    		case R.id.plus5_button:
    			mBuff = mBuff + 5;
    			break;
    		case R.id.minus1_button:
    			mBuff = mBuff - 1;
    			break;
    		case R.id.minus2_button:
    			mBuff = mBuff - 2;
    			break;
    		case R.id.minus3_button:
    			mBuff = mBuff - 3;
    			break;
    		case R.id.minus4_button:
    			mBuff = mBuff - 4;
    			break;
    		case R.id.minus5_button:
    			mBuff = mBuff - 5;
    			break;
    			
    		// Done stores the total as the "Buff <type>" condition through addBuff, then refreshes
    		// the Overview, which appends the buff to that defense and colours its box.
    		case R.id.done_button:
    			parent.addBuff(mType, mBuff);
    			parent.populateFields();
    			this.dismiss();
    			break;
    		// Clear resets only the pending total; the stored buff stays as it was unless Done
    		// then writes 0.
    		case R.id.clear_button:
    			mBuff = 0;
    			break;
			}
    		// Runs after every button, so the labels always follow mBuff.
    		populateFields();
        }

	}

	/**
	 * Dialog listing the player's set conditions, read from the Overview once when the dialog is
	 * created. Done refreshes the Overview and closes the dialog.
	 */
	public static class ClearCondition extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
		private ListView listConditions;

		private ArrayList<String> currentConditions;
		
		private Overview parent;
		
		public static ClearCondition newInstance(Context c) {
			ClearCondition frag = new ClearCondition();
			return frag;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parent = (Overview)
            	getFragmentManager().findFragmentByTag("Overview");
            // The list is a snapshot taken here and not reread, so database changes made while the
            // dialog is open don't show in it.
            currentConditions = parent.getConditions();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.playerdnd4e_overview_clearcondition, container, false);

        	getDialog().setTitle("Clear Condition");

        	listConditions = (ListView)v.findViewById(R.id.current_conditions);

        	Button button = (Button)v.findViewById(R.id.clear_button);
        	button.setOnClickListener(this);
        	button = (Button)v.findViewById(R.id.done_button);
        	button.setOnClickListener(this);

        	populateFields();
        	
        	return v;
        }

        /**
         * The adapter wraps currentConditions itself and shows each name in the notes row layout.
         * It is rebuilt after every click.
         */
        private void populateFields() {
    		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity().getBaseContext(),
    				R.layout.playerdnd4e_notes_row, currentConditions);
    		listConditions.setAdapter(aa);
    		listConditions.setOnItemSelectedListener(this);
        }

		public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.clear_button:
    			break;

    		// Done refreshes the Overview so its alert line matches the stored conditions.
    		case R.id.done_button:
    			parent.populateFields();
    			this.dismiss();
    			break;
    		default:
    			Log.i("PC","WTF?");
    			break;
			}
    		populateFields();
        }

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		public void onListItemClick(ListView l, View v, int position, long id) {
		}

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Tab fragment that mirrors one player's condition rows in sixteen check boxes plus an ongoing
	 * damage field. Any click writes all sixteen flags and the ongoing value back, then reloads.
	 * The damage button also subtracts the typed amount from the player's HP, temporary HP first,
	 * as Overview.takeDamage does.
	 */
	public static class Conditions extends Fragment implements View.OnClickListener {
		/**
		 * Last known state of each condition. populateFields fills these from the database and
		 * saveState fills them from the check boxes.
		 */
		private boolean blinded;
		private boolean dazed;
		private boolean deafened;
		private boolean dominated;
		private boolean dying;
		private boolean helpless;
		private boolean immobilized;
		private boolean marked;
		private boolean petrified;
		private boolean prone;
		private boolean restrained;
		private boolean slowed;
		private boolean stunned;
		private boolean surprised;
		private boolean unconscious;
		private boolean weakened;
		
		private CheckBox blinded_checkbox;
		private CheckBox dazed_checkbox;
		private CheckBox deafened_checkbox;
		private CheckBox dominated_checkbox;
		private CheckBox dying_checkbox;
		private CheckBox helpless_checkbox;
		private CheckBox immobilized_checkbox;
		private CheckBox marked_checkbox;
		private CheckBox petrified_checkbox;
		private CheckBox prone_checkbox;
		private CheckBox restrained_checkbox;
		private CheckBox slowed_checkbox;
		private CheckBox stunned_checkbox;
		private CheckBox surprised_checkbox;
		private CheckBox unconscious_checkbox;
		private CheckBox weakened_checkbox;

		/**
		 * Holds the ongoing damage amount. The same text is stored as the "Ongoing" condition and
		 * is also what the damage button applies.
		 */
		private EditText mDamageText;
		
		private ScrollView mainScrollView;

		/**
		 * Id of the player row whose conditions are shown; Play passes it in through the id
		 * constructor.
		 */
		private Long mRowId;

		private Overview parent;
		
		private DatabaseAdapter dbHelper;
		
		private String attributeName;
		private String attributeValue;
		
		/**
		 * Working copies of Curr HP and Temp HP, read from the attribute rows each time the damage
		 * button is pressed.
		 */
		private int chp;
		private int thp;
		
		/**
		 * Sets row id 0. Play builds this tab with the id constructor below.
		 */
		public Conditions () {
			mRowId = 0L;
		}
		public Conditions (Long id) {
			mRowId = id;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Each fragment opens its own DatabaseAdapter here and closes it in onDestroy.
            dbHelper = new DatabaseAdapter(getActivity());
            dbHelper.open();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        	View v = inflater.inflate(R.layout.playerdnd4e_conditions, container, false);
        	// Looks up the Overview by tag. saveState calls its populateFields after each write,
        	// so the Overview's alert line keeps up with the boxes.
        	parent = (Overview)
        		getFragmentManager().findFragmentByTag("Overview");

        	mainScrollView = (ScrollView)v.findViewById(R.id.mainScrollView);
        	
        	
        	// Every check box routes to onClick, which persists the whole set of boxes, not just
        	// the one that was toggled.
        	blinded_checkbox = (CheckBox)v.findViewById(R.id.blinded_checkbox);
    		blinded_checkbox.setOnClickListener(this);
        	dazed_checkbox = (CheckBox)v.findViewById(R.id.dazed_checkbox);
    		dazed_checkbox.setOnClickListener(this);
        	deafened_checkbox = (CheckBox)v.findViewById(R.id.deafened_checkbox);
    		deafened_checkbox.setOnClickListener(this);
        	dominated_checkbox = (CheckBox)v.findViewById(R.id.dominated_checkbox);
    		dominated_checkbox.setOnClickListener(this);
        	dying_checkbox = (CheckBox)v.findViewById(R.id.dying_checkbox);
    		dying_checkbox.setOnClickListener(this);
        	helpless_checkbox = (CheckBox)v.findViewById(R.id.helpless_checkbox);
    		helpless_checkbox.setOnClickListener(this);
        	immobilized_checkbox = (CheckBox)v.findViewById(R.id.immobilized_checkbox);
    		immobilized_checkbox.setOnClickListener(this);
        	marked_checkbox = (CheckBox)v.findViewById(R.id.marked_checkbox);
    		marked_checkbox.setOnClickListener(this);
        	petrified_checkbox = (CheckBox)v.findViewById(R.id.petrified_checkbox);
    		petrified_checkbox.setOnClickListener(this);
        	prone_checkbox = (CheckBox)v.findViewById(R.id.prone_checkbox);
    		prone_checkbox.setOnClickListener(this);
        	restrained_checkbox = (CheckBox)v.findViewById(R.id.restrained_checkbox);
    		restrained_checkbox.setOnClickListener(this);
        	slowed_checkbox = (CheckBox)v.findViewById(R.id.slowed_checkbox);
    		slowed_checkbox.setOnClickListener(this);
        	stunned_checkbox = (CheckBox)v.findViewById(R.id.stunned_checkbox);
    		stunned_checkbox.setOnClickListener(this);
        	surprised_checkbox = (CheckBox)v.findViewById(R.id.surprised_checkbox);
    		surprised_checkbox.setOnClickListener(this);
    		unconscious_checkbox = (CheckBox)v.findViewById(R.id.unconscious_checkbox);
    		unconscious_checkbox.setOnClickListener(this);
    		weakened_checkbox = (CheckBox)v.findViewById(R.id.weakened_checkbox);
    		weakened_checkbox.setOnClickListener(this);
    	
    		
    		mDamageText = (EditText)v.findViewById(R.id.damage_value);
        	
        	View button = v.findViewById(R.id.damage_button);
        	button.setOnClickListener(this);
        	
        	
        	populateFields();
        	
        	return v;
        }
        
        /**
         * Walks the player's condition rows. A matching row checks its box when the value is "1"
         * and unchecks it for any other value. The "Ongoing" row fills the damage field instead. A
         * condition with no row leaves its box and flag as they were.
         */
        public void populateFields() {
            if (mRowId != null) {
                Cursor condition = dbHelper.fetchPlayerConditions(mRowId);

                // The do-while reads a row before advancing, so it runs only when the cursor has
                // rows.
                if (condition.getCount() > 0) {
                	do {
                		attributeName = condition.getString(condition.getColumnIndexOrThrow("condition"));
                		attributeValue = condition.getString(condition.getColumnIndexOrThrow("value"));
                		if (attributeName.trim().equals("Blinded")) {
                			if (attributeValue.equals("1")) {
                				blinded = true;
                			}
                			else {
                				blinded = false;
                			}
                			blinded_checkbox.setChecked(blinded);
                		}

                		if (attributeName.trim().equals("Dazed")) {
                			if (attributeValue.equals("1")) {
                				dazed = true;
                			}
                			else {
                				dazed = false;
                			}
                			dazed_checkbox.setChecked(dazed);
                		}

                		if (attributeName.trim().equals("Deafened")) {
                			if (attributeValue.equals("1")) {
                				deafened = true;
                			}
                			else {
                				deafened = false;
                			}
                			deafened_checkbox.setChecked(deafened);
                		}

                		if (attributeName.trim().equals("Dominated")) {
                			if (attributeValue.equals("1")) {
                				dominated = true;
                			}
                			else {
                				dominated = false;
                			}
                			dominated_checkbox.setChecked(dominated);
                		}

                		if (attributeName.trim().equals("Dying")) {
                			if (attributeValue.equals("1")) {
                				dying = true;
                			}
                			else {
                				dying = false;
                			}
                			dying_checkbox.setChecked(dying);
                		}

                		if (attributeName.trim().equals("Helpless")) {
                			if (attributeValue.equals("1")) {
                				helpless = true;
                			}
                			else {
                				helpless = false;
                			}
                			helpless_checkbox.setChecked(helpless);
                		}

                		if (attributeName.trim().equals("Immobilized")) {
                			if (attributeValue.equals("1")) {
                				immobilized = true;
                			}
                			else {
                				immobilized = false;
                			}
                			immobilized_checkbox.setChecked(immobilized);
                		}

                		if (attributeName.trim().equals("Marked")) {
                			if (attributeValue.equals("1")) {
                				marked = true;
                			}
                			else {
                				marked = false;
                			}
                			marked_checkbox.setChecked(marked);
                		}

                		// Ongoing is an amount, not a flag: a positive value is shown as it is
                		// (for example "5" shows 5), and 0 or a negative value shows 0. The value
                		// must parse as an integer.
                		if (attributeName.trim().equals("Ongoing")) {
                			if (Integer.parseInt(attributeValue) > 0) {
                				mDamageText.setText(attributeValue);
                			}
                			else {
                				mDamageText.setText("0");
                			}
                		}

                		if (attributeName.equals("Petrified")) {
                			if (attributeValue.equals("1")) {
                				petrified = true;
                			}
                			else {
                				petrified = false;
                			}
                			petrified_checkbox.setChecked(petrified);
                		}
                		
                		if (attributeName.equals("Prone")) {
                			if (attributeValue.equals("1")) {
                				prone = true;
                			}
                			else {
                				prone = false;
                			}
                			prone_checkbox.setChecked(prone);
                		}

                		if (attributeName.trim().equals("Restrained")) {
                			if (attributeValue.equals("1")) {
                				restrained = true;
                			}
                			else {
                				restrained = false;
                			}
                			restrained_checkbox.setChecked(restrained);
                		}

                		if (attributeName.trim().equals("Slowed")) {
                			if (attributeValue.equals("1")) {
                				slowed = true;
                			}
                			else {
                				slowed = false;
                			}
                			slowed_checkbox.setChecked(slowed);
                		}

                		if (attributeName.trim().equals("Stunned")) {
                			if (attributeValue.equals("1")) {
                				stunned = true;
                			}
                			else {
                				stunned = false;
                			}
                			stunned_checkbox.setChecked(stunned);
                		}

                		if (attributeName.trim().equals("Surprised")) {
                			if (attributeValue.equals("1")) {
                				surprised = true;
                			}
                			else {
                				surprised = false;
                			}
                			surprised_checkbox.setChecked(surprised);
                		}

                		if (attributeName.trim().equals("Unconscious")) {
                			if (attributeValue.equals("1")) {
                				unconscious = true;
                			}
                			else {
                				unconscious = false;
                			}
                			unconscious_checkbox.setChecked(unconscious);
                		}

                		if (attributeName.trim().equals("Weakened")) {
                			if (attributeValue.equals("1")) {
                				weakened = true;
                			}
                			else {
                				weakened = false;
                			}
                			weakened_checkbox.setChecked(weakened);
                		}
                	} while (condition.moveToNext());
                }
                condition.close();
            }
            // Scrolls back to the top after every refresh.
            mainScrollView.smoothScrollTo(0, 0);
        }
		/**
		 * Handles the about and clear items. Clear empties the player's conditions through the
		 * Overview, then reloads the boxes. The method returns true whatever the item is.
		 */
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
            switch (item.getItemId()) {
	        	case R.id.about:
	        		DialogFragment newFragment = CommonFrags.AboutDialogFragment.newInstance(R.string.play_label, getActivity().getBaseContext());
	        		newFragment.show(getFragmentManager(), "dialog");
	        		break;
	        	case R.id.clear:
	        		parent.clearConditions();
	        		populateFields();
	        		break;
            }
			return true;
		}
		/**
		 * Only the damage button has its own branch. After any click, including a check box,
		 * saveState persists every box and the ongoing field, and populateFields reloads them.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.damage_button:
				// An empty damage field skips the HP change entirely. Otherwise the field's text
				// is parsed as the damage amount.
				if (mDamageText.getText().toString().length() != 0) {
					if (mRowId != null) {
						Cursor name = dbHelper.fetchPlayer(mRowId);
						// The player row must exist before its attributes are read.
						if (name.getCount() != 0) {
							Cursor attributes = dbHelper.fetchPlayerAttributes(mRowId);
							if (attributes.getCount() > 0) {
								do {
									attributeName = attributes.getString(attributes.getColumnIndexOrThrow("attribute"));
									String attributeValue = attributes.getString(attributes.getColumnIndexOrThrow("value"));
									if (attributeName.equals("Curr HP")) {
										chp = Integer.parseInt(attributeValue);
									}
									if (attributeName.equals("Temp HP")) {
										thp = Integer.parseInt(attributeValue);
									}
								} while (attributes.moveToNext());
							}
							attributes.close();
							// chp and thp keep their previous values for any attribute row that
							// was not found in this pass.
							int damage = Integer.parseInt(mDamageText.getText().toString());
							// Temporary HP absorbs damage first. With thp 3 and damage 8, thp
							// becomes 0 and 5 reaches chp. With thp 10 and damage 8, thp becomes 2
							// and chp is untouched.
							if (thp > 0) {
								if (thp > damage) {
									thp = thp - damage;
									damage = 0;
								}
								else {
									damage = damage - thp;
									thp = 0;
								}
							}
							// Current HP is not clamped here, so it can go below zero.
							chp = chp - damage;

							// Writes only Curr HP and Temp HP. The last argument equals the number
							// of name and value pairs passed.
							dbHelper.updateDnd4ePlayer( mRowId,
									new String[]{"Curr HP", "Temp HP"},
									new String[]{Integer.toString(chp), Integer.toString(thp)}, 2 );
						}
						name.close();
					}
				}
				break;
			}
			saveState();
			populateFields();
		}
		/**
		 * Copies the check boxes into the flags and writes all sixteen under the names
		 * populateFields reads. It then stores the ongoing value and refreshes the Overview. The
		 * name and flag arrays are paired by index, so both must keep the same order.
		 */
		private void saveState() {
			blinded = blinded_checkbox.isChecked();
			dazed = dazed_checkbox.isChecked();
			deafened = deafened_checkbox.isChecked();
			dominated = dominated_checkbox.isChecked();
			dying = dying_checkbox.isChecked();
			helpless = helpless_checkbox.isChecked();
			immobilized = immobilized_checkbox.isChecked();
			marked = marked_checkbox.isChecked();
			petrified = petrified_checkbox.isChecked();
			prone = prone_checkbox.isChecked();
			restrained = restrained_checkbox.isChecked();
			slowed = slowed_checkbox.isChecked();
			stunned = stunned_checkbox.isChecked();
			surprised = surprised_checkbox.isChecked();
			unconscious = unconscious_checkbox.isChecked();
			weakened = weakened_checkbox.isChecked();

			// 16 is the length of both arrays.
			dbHelper.updateDnd4ePlayerCondition(mRowId,
					new String[]{"Blinded",
								 "Dazed",
			     			     "Deafened",
			     			     "Dominated",
			     			     "Dying",
			     			     "Helpless",
			     			     "Immobilized",
			     			     "Marked",
			     			     "Petrified",
			     			     "Prone",
			     			     "Restrained",
			     			     "Slowed",
			     			     "Stunned",
			     			     "Surprised",
			     			     "Unconscious",
			     			     "Weakened"},
				     	new boolean[]{blinded,
								 dazed,
			     			     deafened,
			     			     dominated,
			     			     dying,
			     			     helpless,
			     			     immobilized,
			     			     marked,
			     			     petrified,
			     			     prone,
			     			     restrained,
			     			     slowed,
			     			     stunned,
			     			     surprised,
			     			     unconscious,
			     			     weakened}, 16);
			saveStateOngoing();
			parent.populateFields();
		}
		/**
		 * An empty field is stored as "0", which populateFields later shows as 0. The soft
		 * keyboard is then hidden from the damage field's window.
		 */
		private void saveStateOngoing() {
			String ongoing = mDamageText.getText().toString();
			if (ongoing.length() == 0) {
				ongoing = "0";
			}
			dbHelper.updateDnd4ePlayerConditionOngoing(mRowId, ongoing);
	        InputMethodManager imm = ((InputMethodManager)
			getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(mDamageText.getWindowToken(), 0);
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		/**
		 * populateFields runs first, so mDamageText holds the stored Ongoing value (when a row
		 * exists) at the moment saveStateOngoing writes it.
		 */
		@Override
		public void onPause() {
			populateFields();
			saveStateOngoing();
			super.onPause();
		}
		/**
		 * Reloads before the tab becomes visible, so changes made from the Overview or its dialogs
		 * show up.
		 */
		@Override
		public void onResume() {
			populateFields();
			super.onResume();
		}
		
	}
	/**
	 * Form for a new player. Name and description come from views in the host activity, and the
	 * eight stat fields come from this fragment's layout. Save creates the player row, writes the
	 * starting attributes, then finishes the activity.
	 */
	public static class Create extends Fragment implements View.OnClickListener {
		
		private TextView mACText;
		private TextView mRefText;
		private TextView mFortText;
		private TextView mWillText;
		private TextView mMHPText;
		private EditText mNameText;
		private EditText mDescriptionText;
		private TextView mMaxSurgeText;
		private TextView mSurgeValueText;
		private TextView mMPPTText;

		private Long mRowId;

		private DatabaseAdapter dbHelper;

		public static Create newInstance(int type, Context c) {
			Create frag = new Create();
			Bundle args = new Bundle();
			args.putInt("type", type);
			frag.setArguments(args);
			return frag;
		}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            dbHelper = new DatabaseAdapter(getActivity());
            dbHelper.open();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        	View v = inflater.inflate(R.layout.playerdnd4e_create, container, false);

        	// These two are found with getActivity().findViewById, so they must be in the
        	// activity's layout rather than this fragment's.
        	mNameText = (EditText)getActivity().findViewById(R.id.playerName);
        	mDescriptionText = (EditText)getActivity().findViewById(R.id.playerDescription);

        	mACText = (TextView)v.findViewById(R.id.ac_value);
        	mRefText = (TextView)v.findViewById(R.id.ref_value);
        	mFortText = (TextView)v.findViewById(R.id.fort_value);
        	mWillText = (TextView)v.findViewById(R.id.will_value);
        	mMHPText = (TextView)v.findViewById(R.id.maxhp_value);
        	mMaxSurgeText = (TextView)v.findViewById(R.id.maxsurge_value);
        	mSurgeValueText = (TextView)v.findViewById(R.id.surge_value_value);
        	mMPPTText = (TextView)v.findViewById(R.id.mppt_value);
        	
        	View button = v.findViewById(R.id.save_button);
        	button.setOnClickListener(this);
        	
        	return v;

        }
        
		public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.save_button:
	        	saveState();
	        	getActivity().finish();
	        	break;
	        }
	    }
	    
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		
	    /**
	     * Blank stat fields become "0". Nothing is saved when the name is empty. A row is created
	     * only while mRowId is null, and the id from createPlayer is kept only when it is
	     * positive.
	     */
	    private void saveState() {
	    	String name = mNameText.getText().toString();
	    	String description = mDescriptionText.getText().toString();
	    	String ac = mACText.getText().toString();
	    	if (ac.length() <= 0) {
	    		ac = "0";
	    	}
	    	String ref = mRefText.getText().toString();
	    	if (ref.length() <= 0) {
	    		ref = "0";
	    	}
	    	String fort = mFortText.getText().toString();
	    	if (fort.length() <= 0) {
	    		fort = "0";
	    	}
	    	String will = mWillText.getText().toString();
	    	if (will.length() <= 0) {
	    		will = "0";
	    	}
	    	String mhp = mMHPText.getText().toString();
	    	if (mhp.length() <= 0) {
	    		mhp = "0";
	    	}
	    	String msurge = mMaxSurgeText.getText().toString();
	    	if (msurge.length() <= 0) {
	    		msurge = "0";
	    	}
	    	String surgevalue = mSurgeValueText.getText().toString();
	    	if (surgevalue.length() <= 0) {
	    		surgevalue = "0";
	    	}
	    	String mppt = mMPPTText.getText().toString();
	    	if (mppt.length() <= 0) {
	    		mppt = "0";
	    	}
	    	
	    	if (name.length() != 0) {
	    		int playertype = 1; // The Dnd 4e player type
		    	if (mRowId == null) {
		    		long id = dbHelper.createPlayer(name, description, playertype);
		    		if (id > 0) {
		    			mRowId = id;
		    		}
		    	}
		    	// Some starting values are derived from the form: Curr HP starts at Max HP, Temp
		    	// HP at 0, Surges at Max Surges, AP at 1 and Curr P Pt at Max P Pt. For example,
		    	// Max HP 30 and Max Surges 8 give Curr HP 30 and Surges 8. All sixteen pairs are
		    	// matched by index.
		    	dbHelper.updatePlayer( mRowId,
		    			new String[]{"name", "description", "player_type", "AC", "REF", "FORT", "WILL",
		    				"Max HP", "Curr HP", "Temp HP",
		    				"Max Surges", "Surge Value", "Surges",
		    				"AP", "Max P Pt", "Curr P Pt"}, 
		    			new String[]{name, description, Integer.toString(playertype),
		    				ac, ref, fort, will,
		    				mhp, mhp, "0",
		    				msurge, surgevalue, msurge,
		    				"1", mppt, mppt}, 16 );
	    	}
		}

	}

	/**
	 * Full stat editor for an existing player. populateFields loads the player row and its
	 * attribute rows into fifteen fields. saveState writes all fifteen back when Save is pressed
	 * and again on every pause.
	 */
	public static class Edit extends Fragment implements View.OnClickListener {
		
		private TextView mACText;
		private TextView mRefText;
		private TextView mFortText;
		private TextView mWillText;
		private TextView mMHPText;
		private TextView mCHPText;
		private TextView mTHPText;
		private EditText mNameText;
		private EditText mDescriptionText;
		private TextView mMaxSurgeText;
		private TextView mSurgeText;
		private TextView mSurgeValueText;
		private TextView mAPText;
		private TextView mMPPTText;
		private TextView mCPPTText;

		/**
		 * Scratch values for the attribute row being read.
		 */
		private String attributeName;
		private String attributeValue;

		private Long mRowId;

		private DatabaseAdapter dbHelper;
		
        /**
         * Sets row id 0; a restored instance gets its real id back in onCreate.
         */
        public Edit () {
			mRowId = 0L;
		}
		public Edit (Long id) {
			mRowId = id;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A form that the system restores is built with the empty constructor; its row id
            // comes back from onSaveInstanceState.
            if (savedInstanceState != null) {
            	mRowId = (Long) savedInstanceState.getSerializable("_id");
            }
            
            dbHelper = new DatabaseAdapter(getActivity());
            dbHelper.open();
        }

        /**
         * Stores the row id under "_id", the key onCreate reads when the form is restored.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
        	super.onSaveInstanceState(outState);
        	outState.putSerializable("_id", mRowId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        	View v = inflater.inflate(R.layout.playerdnd4e_edit, container, false);

        	mNameText = (EditText)v.findViewById(R.id.playerName);
        	mDescriptionText = (EditText)v.findViewById(R.id.playerDescription);

        	mACText = (TextView)v.findViewById(R.id.ac_value);
        	mRefText = (TextView)v.findViewById(R.id.ref_value);
        	mFortText = (TextView)v.findViewById(R.id.fort_value);
        	mWillText = (TextView)v.findViewById(R.id.will_value);
        	mMHPText = (TextView)v.findViewById(R.id.maxhp_value);
        	mCHPText = (TextView)v.findViewById(R.id.currhp_value);
        	mTHPText = (TextView)v.findViewById(R.id.thp_value);
        	mMaxSurgeText = (TextView)v.findViewById(R.id.maxsurge_value);
        	mSurgeText = (TextView)v.findViewById(R.id.surge_value);
        	mSurgeValueText = (TextView)v.findViewById(R.id.surge_value_value);
        	mAPText = (TextView)v.findViewById(R.id.ap_value);
        	mMPPTText = (TextView)v.findViewById(R.id.mppt_value);
        	mCPPTText = (TextView)v.findViewById(R.id.cppt_value);

        	populateFields();

        	View button = v.findViewById(R.id.save_button);
        	button.setOnClickListener(this);
        	
        	return v;

        }
        

		/**
		 * Save writes the fields and finishes the activity. The pause that follows runs saveState
		 * again with the same values.
		 */
		public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.save_button:
	        	saveState();
	        	getActivity().finish();
	        	break;
	        }
	    }

	    /**
	     * moveToFirst places the player cursor on its row before the name and description are
	     * read. Attributes are matched by exact name, and any field whose attribute has no row
	     * keeps its current text.
	     */
	    private void populateFields() {
	        if (mRowId != null) {
	            Cursor name = dbHelper.fetchPlayer(mRowId);
	            name.moveToFirst();
	            mNameText.setText(name.getString(
		            		name.getColumnIndexOrThrow("name")));
	            mDescriptionText.setText(name.getString(
	            		name.getColumnIndexOrThrow("description")));
	            name.close();
	            Cursor attributes = dbHelper.fetchPlayerAttributes(mRowId);
	            if (attributes.getCount() != 0) {
		            do {
	            		attributeName = attributes.getString(attributes.getColumnIndexOrThrow("attribute"));
	            		attributeValue = attributes.getString(attributes.getColumnIndexOrThrow("value"));
	            		if (attributeName.equals("AC")) {
	            			mACText.setText(attributeValue);
	            		}
		            	if (attributeName.equals("REF")) {
		        			mRefText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("FORT")) {
		        			mFortText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("WILL")) {
		        			mWillText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Max HP")) {
		            		mMHPText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Curr HP")) {
		            		mCHPText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Temp HP")) {
		        			mTHPText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Max Surges")) {
		            		mMaxSurgeText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Surge Value")) {
		            		mSurgeValueText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Surges")) {
		            		mSurgeText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("AP")) {
		            		mAPText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Max P Pt")) {
		            		mMPPTText.setText(attributeValue);
		        		}
		            	if (attributeName.equals("Curr P Pt")) {
		            		mCPPTText.setText(attributeValue);
		        		}
	            	} while (attributes.moveToNext());
	    				attributes.close();
	    	        }
    			}
        }

	    /**
	     * Does nothing without a row id. Blank stat fields become "0", so clearing a field stores
	     * 0 rather than keeping the old value. Name and description are written exactly as typed,
	     * even when empty.
	     */
	    private void saveState() {
	    	if (mRowId != null) {
		    	String name = mNameText.getText().toString();
		    	String description = mDescriptionText.getText().toString();
		    	String ac = mACText.getText().toString();
		    	if (ac.length() <= 0) {
		    		ac = "0";
		    	}
		    	String ref = mRefText.getText().toString();
		    	if (ref.length() <= 0) {
		    		ref = "0";
		    	}
		    	String fort = mFortText.getText().toString();
		    	if (fort.length() <= 0) {
		    		fort = "0";
		    	}
		    	String will = mWillText.getText().toString();
		    	if (will.length() <= 0) {
		    		will = "0";
		    	}
		    	String mhp = mMHPText.getText().toString();
		    	if (mhp.length() <= 0) {
		    		mhp = "0";
		    	}
		    	String chp = mCHPText.getText().toString();
		    	if (chp.length() <= 0) {
		    		chp = "0";
		    	}
		    	String thp = mTHPText.getText().toString();
		    	if (thp.length() <= 0) {
		    		thp = "0";
		    	}
		    	String msurge = mMaxSurgeText.getText().toString();
		    	if (msurge.length() <= 0) {
		    		msurge = "0";
		    	}
		    	String surge = mSurgeText.getText().toString();
		    	if (surge.length() <= 0) {
		    		surge = "0";
		    	}
		    	String surgevalue = mSurgeValueText.getText().toString();
		    	if (surgevalue.length() <= 0) {
		    		surgevalue = "0";
		    	}
		    	String ap = mAPText.getText().toString();
		    	if (ap.length() <= 0) {
		    		ap = "0";
		    	}
		    	String mppt = mMPPTText.getText().toString();
		    	if (mppt.length() <= 0) {
		    		mppt = "0";
		    	}
		    	String cppt = mCPPTText.getText().toString();
		    	if (cppt.length() <= 0) {
		    		cppt = "0";
		    	}
		    	// Fifteen names and values, paired by index. player_type is not in the list, so it
		    	// keeps the value Create set.
		    	dbHelper.updateDnd4ePlayer( mRowId,
		    			new String[]{"name", "description", "AC", "REF", "FORT", "WILL",
		    				"Max HP", "Curr HP", "Temp HP",
		    				"Max Surges", "Surge Value", "Surges",
		    				"AP", "Max P Pt", "Curr P Pt"}, 
		    			new String[]{name, description,
		    				ac, ref, fort, will,
		    				mhp, chp, thp,
		    				msurge, surgevalue, surge,
		    				ap, mppt, cppt}, 15 );

	    	}
		}
		/**
		 * Persists the form whenever the fragment pauses, so leaving without pressing Save still
		 * keeps the edits.
		 */
		@Override
		public void onPause() {
			super.onPause();
			saveState(); 
	    }

	    @Override
		public void onResume() {
			super.onResume();
	    }

	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
			if (dbHelper != null) {
				dbHelper.close();
			}
	    }
	}

	/**
	 * Dialog that edits every skill value and trained flag. Save hands the full list to
	 * Overview.setSkills, then refreshes the Skills tab. Both the Overview and the Skills
	 * fragments must exist under their tags.
	 */
	public static class EditSkills extends DialogFragment implements View.OnClickListener {	
		/**
		 * Maps from skill name to its value view and its check box, built in onCreateView from the
		 * three parallel arrays.
		 */
		private HashMap<String, TextView> skillsView = new HashMap<String, TextView>();
		private HashMap<String, CheckBox> skillsTrain = new HashMap<String, CheckBox>();
		
		private String skillName;
		private String skillValue;
		private String skillTrained;

		/**
		 * Shows the player's row id.
		 */
		private TextView mPlayerId;

		private Long mRowId;

		private DatabaseAdapter dbHelper;

		private Overview overview;
		private Skills parent;
		
		/**
		 * Uses the id constructor, so the dialog opens for that player.
		 */
		public static EditSkills newInstance(Long id) {
			EditSkills frag = new EditSkills(id);
			return frag;
		}
		public EditSkills() {
			mRowId = 0L;
		}
		public EditSkills(Long id) {
			mRowId = id;
		}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            overview = (Overview)
			getFragmentManager().findFragmentByTag("Overview");
            parent = (Skills)
        		getFragmentManager().findFragmentByTag("Skills");

            dbHelper = new DatabaseAdapter(getActivity());
            dbHelper.open();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        	View v = inflater.inflate(R.layout.playerdnd4e_skills_edit, container, false);
        	getDialog().setTitle("Edit Skills");
        	
        	mPlayerId = (TextView)v.findViewById(R.id.playerId);
        	
        	// Index i ties skills[i] to its value view and its check box, so the three arrays must
        	// be the same length.
        	int size = skills.length;
        	for (int i = 0; i < size; i++) {
        		skillsView.put(skills[i], (TextView)v.findViewById(skillsViewId[i]));
        		skillsTrain.put(skills[i], (CheckBox)v.findViewById(skillsTrainId[i]));
        	}
        	View button = v.findViewById(R.id.save_button);
        	button.setOnClickListener(this);
        	
        	populateFields();
        	
        	return v;

        }
        

		public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.save_button:
	        	saveState();
	        	this.dismiss();
	        	break;
	        }
	    }

	    /**
	     * Each skill row sets its value text and checks its box when trained is "1". The maps are
	     * keyed by the names in the skills array, so every stored skill name must be one of them.
	     */
	    private void populateFields() {
	        if (mRowId != null) {
	            Cursor skills = dbHelper.fetchPlayerDnd4eSkills(mRowId);
	            mPlayerId.setText(String.valueOf(mRowId));
	            
	            if (skills.getCount() != 0) {
		            do {
	            		skillName = skills.getString(skills.getColumnIndexOrThrow("skill"));
	            		skillTrained = skills.getString(skills.getColumnIndexOrThrow("trained"));
	            		skillValue = skills.getString(skills.getColumnIndexOrThrow("value"));
	            		skillsView.get(skillName).setText(skillValue);
	            		skillsTrain.get(skillName).setChecked(skillTrained.equals("1"));
	            	} while (skills.moveToNext());
	    	    }
	            skills.close();
    		}
	    }

	    /**
	     * Builds three lists in the order of the skills array: the name, the trained flag and the
	     * value. A blank value becomes 0, so "" gives 0 and "7" gives 7. Overview.setSkills pairs
	     * the lists by index.
	     */
	    private void saveState() {
	    	ArrayList<String> skills_list = new ArrayList<String>();
    		ArrayList<Boolean> trained = new ArrayList<Boolean>();
    		ArrayList<Integer> values = new ArrayList<Integer>();
	    	
	    	int size = skills.length;
	    	for (int i = 0; i < size; i++) {
	    		String value = skillsView.get(skills[i]).getText().toString();
	    		Integer v = 0;
	    		if (value.length() > 0) {
	    			v = Integer.parseInt(value);
	    		}
	    		Boolean t = skillsTrain.get(skills[i]).isChecked();
	    		
	    		skills_list.add(skills[i]);
	    		trained.add(t);
	    		values.add(v);
	    	}
      	// Writes every skill through the Overview, then reloads the Skills tab so it shows the new
      	// values.
      	overview.setSkills(skills_list, trained, values);
		parent.populateFields();
		}
	    
       	/**
       	 * Besides keeping the id, this writes the skill fields to the database, so the edits are
       	 * stored whenever state is saved, even without Save.
       	 */
       	@Override
       	public void onSaveInstanceState(Bundle outState) {
       		super.onSaveInstanceState(outState);
       		saveState();
       		outState.putSerializable("_id", mRowId);
       	}
       	
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

	}

	/**
	 * Healing dialog. The surge buttons mark surges to spend, populateFields previews the result
	 * from the Overview's current values, and Done applies the marked surges and the typed amounts
	 * to the Overview, then saves.
	 */
	public static class Heal extends DialogFragment implements View.OnClickListener {
		private TextView chpValue;
		private TextView thpValue;
		private TextView csurgeValue;
		private TextView vsurgeValue;

		private EditText addThpValue;
		private EditText addChpValue;
		/**
		 * Marked surges. me spends a surge and heals by the surge value; other only spends one.
		 * Each is a flag, so pressing the same button twice still counts one surge.
		 */
		private boolean usesurge_me;
		private boolean usesurge_other;

		Button clearButton;
		Button doneButton;
		
		private Overview parent;
		
		public static Heal newInstance() {
			Heal frag = new Heal();
			return frag;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parent = (Overview)
            	getFragmentManager().findFragmentByTag("Overview");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.playerdnd4e_overview_heal, container, false);

        	getDialog().setTitle("Healing");
        	
        	// Both flags are cleared each time the view is built.
        	usesurge_me = false;
        	usesurge_other = false;

        	chpValue = (TextView)v.findViewById(R.id.chp_value);
        	thpValue = (TextView)v.findViewById(R.id.thp_value);
        	csurgeValue = (TextView)v.findViewById(R.id.csurge_value);
        	vsurgeValue = (TextView)v.findViewById(R.id.vsurge_value);
        	
        	addThpValue = (EditText)v.findViewById(R.id.add_thp_value);
        	addChpValue = (EditText)v.findViewById(R.id.add_chp_value);
        	
        	clearButton = (Button)v.findViewById(R.id.clear_button);
        	doneButton = (Button)v.findViewById(R.id.done_button);
        	
        	Button button = (Button)v.findViewById(R.id.surge_button_me);
        	button.setOnClickListener(this);
        	button = (Button)v.findViewById(R.id.surge_button_other);
        	button.setOnClickListener(this);
        	
        	clearButton.setOnClickListener(this);
        	doneButton.setOnClickListener(this);
        	
        	populateFields();

        	return v;
        }
        
        /**
         * Preview only; nothing is written. With max 30, current 12, surge value 7, 5 surges and
         * me marked, it shows HP 19 and 4 surges; with both marked it shows 3 surges. Typed
         * healing is not included in the preview.
         */
        private void populateFields() {
        	int maxHP = parent.getMaxHP();
        	int currentHP = parent.getCurrentHP();
        	int currentSurges = parent.getCurrentSurges();
        	int surgeValue = parent.getSurgeValue();
        	
    		if (usesurge_me) {
    			currentHP = currentHP + surgeValue;
    			if (currentHP > maxHP) {
    				currentHP = maxHP;
    			}
    			currentSurges = currentSurges - 1;
    		}
    		if (usesurge_other) {
    			currentSurges = currentSurges - 1;
    		}

        	chpValue.setText(Integer.toString(currentHP));
        	thpValue.setText(Integer.toString(parent.getTempHP()));
        	csurgeValue.setText(Integer.toString(currentSurges));
        	vsurgeValue.setText(Integer.toString(surgeValue));
        }
        
        /**
         * Order matters. takeSurge heals by the stored surge value before the typed healing is
         * added, and both go through takeHealing's cap at Max HP. takeSurge does nothing when no
         * surges remain, while spendSurge subtracts one unconditionally.
         */
        private void heal() {
    		if (usesurge_me) {
    			parent.takeSurge();
    		}
    		if (usesurge_other) {
    			parent.spendSurge();
    		}

    		// A blank field counts as 0.
    		String thp_string = addThpValue.getText().toString();
    		int thp_input;
    		if (thp_string.length() == 0) {
    			thp_input = 0;
    		}
    		else {
    			thp_input = Integer.parseInt(thp_string);
    		}
    		
    		String chp_string = addChpValue.getText().toString();
    		int chp_input;
    		if (chp_string.length() == 0) {
    			chp_input = 0;
    		}
    		else {
    			chp_input = Integer.parseInt(chp_string);
    		}
    		// Typed temporary HP replaces the current value only when it is larger. onClick
    		// persists the result afterwards through saveState.
    		parent.takeHealing(thp_input, chp_input);
        }

		/**
		 * The layout params read here are set back on the surge and clear branches.
		 */
		public void onClick(View v) {
			ViewGroup.LayoutParams clearParams = clearButton.getLayoutParams();
			ViewGroup.LayoutParams doneParams = doneButton.getLayoutParams();
			switch (v.getId()) {
			case R.id.surge_button_me:
				this.usesurge_me = true;
				clearButton.setLayoutParams(clearParams);
				doneButton.setLayoutParams(doneParams);
				break;
			case R.id.surge_button_other:
				this.usesurge_other = true;
				clearButton.setLayoutParams(clearParams);
				doneButton.setLayoutParams(doneParams);
				break;			
			// Done applies the healing. Overview.saveState then writes AP, HP, temporary HP,
			// surges and power points and reloads.
			case R.id.done_button:
				heal();
				parent.saveState();
				this.dismiss();
				break;
			case R.id.clear_button:
				this.usesurge_me = false;
				this.usesurge_other = false;
				addThpValue.setText("");
				addChpValue.setText("");
				clearButton.setLayoutParams(clearParams);
				doneButton.setLayoutParams(doneParams);
				break;
			default:
        		Log.i("PC","what up?");
        		break;
			}
			// Runs after every button. After Done it reads the Overview's already updated values.
			populateFields();
		}
	}

	/**
	 * Dialog for adding or editing one note. A positive noteId edits that note; 0 adds a new one.
	 * The Overview and Notes fragments must both exist under their tags.
	 */
	public static class NoteEdit extends DialogFragment implements View.OnClickListener {
		private long noteId;
		
		private EditText note;
		
		private Overview parent;
		private Notes parent_notes;
		
		public static NoteEdit newInstance() {
			NoteEdit frag = new NoteEdit();
			return frag;
		}
		public static NoteEdit newInstance(long id) {
			NoteEdit frag = new NoteEdit(Long.valueOf(id));
			return frag;
		}

		public NoteEdit() {noteId = 0;}
		public NoteEdit(Long id) {noteId = id;}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parent = (Overview)
            	getFragmentManager().findFragmentByTag("Overview");
            parent_notes = (Notes)
        		getFragmentManager().findFragmentByTag("Notes");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.playerdnd4e_notes_edit, container, false);

        	getDialog().setTitle("Add a note");

        	note = (EditText)v.findViewById(R.id.note_text);
        	
        	// getNote gives an empty string when no note row matches the id, so a new note starts
        	// blank.
        	note.setText(parent.getNote(noteId));

        	Button button = (Button)v.findViewById(R.id.clear_button);
        	button.setOnClickListener(this);
        	
        	button = (Button)v.findViewById(R.id.done_button);
        	button.setOnClickListener(this);

        	return v;
        }
        
		public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.clear_button:
    			note.setText("");
    			break;

    		case R.id.done_button:
    			String n = note.getText().toString();
    			// check that the user actually added a note
    			if (n.length() > 0) {
    				if (noteId > 0) {
    					// update the current note
    					parent.updateNote(noteId, n);
    				}
    				else {
    					parent.addNote(n);
    				}
    				// The Notes list reads back from the database to show the change.
    				parent_notes.populateFields();
    			}
    			this.dismiss();
    			break;
    		default:
    			Log.i("PC","WTF?");
    			break;
			}
        }
	}
	/**
	 * List tab showing the player's notes. It keeps two lists read through the Overview, texts and
	 * ids in the same order, so a list position maps to the note id used for edit and delete.
	 */
	public static class Notes extends ListFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener  {
		private ArrayList<String> notes;
		private ArrayList<Integer> ids;
		
		Overview parent;

		public static Notes newInstance(int type, Context c) {
			Notes frag = new Notes();
			return frag;
		}
		
		public Notes () {}
		/**
		 * Notes are read through the Overview, which holds the player row id.
		 */
		public Notes (Long id) {}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parent = (Overview)
            	getFragmentManager().findFragmentByTag("Overview");
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.playerdnd4e_notes, container, false);

            Button b = (Button)v.findViewById(R.id.insert_button);
        	b.setOnClickListener(this);
        	
        	ListView l = (ListView)v.findViewById(android.R.id.list);
        	l.setOnItemLongClickListener(this);

        	populateFields();
        	
            return v;
        }
        
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.insert_button:
				DialogFragment newFragment = NoteEdit.newInstance();
				newFragment.show(getFragmentManager(), "dialog");
				break;
			}
		}
		
		/**
		 * ids and notes come from two calls of the same fetchPlayerNotes query and are paired by
		 * index. The adapter shows the texts.
		 */
		public void populateFields() {
			ids = parent.getNoteIds();
			notes = parent.getNotes();
			
			setListAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.playerdnd4e_notes_row, notes));
		}
        
	    /**
	     * Uses the row id as the index into ids; for an ArrayAdapter the row id equals the
	     * position.
	     */
	    public void onListItemClick(ListView l, View v, int position, long id) {
            DialogFragment newFragment = NoteEdit.newInstance(ids.get((int) id));
            newFragment.show(getFragmentManager(), "dialog");
        }
		
		/**
		 * A long press asks for confirmation, then deletes the note by id and reloads the list.
		 * Returning true consumes the press.
		 */
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
			// Final so the confirm listener below can use it.
			final Integer nid = ids.get(pos);
			new AlertDialog.Builder(getActivity())
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.delete_confirmation_title)
		        .setMessage(R.string.delete_confirmation_msg)
		        .setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                parent.deleteNote(nid);
		                populateFields();
		            }
		        })
		        .setNegativeButton(R.string.alert_dialog_cancel, null)
		        .show();
			return true;
		}

	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        inflater.inflate(R.menu.playerdnd4e_notes_menu, menu);
	    }

	    /**
	     * The new note item opens an empty NoteEdit, then the superclass result is returned.
	     */
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.new_note:
	    			DialogFragment newFragment = NoteEdit.newInstance();
	    			newFragment.show(getFragmentManager(), "dialog");
	            	break;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Main play screen and the shared model for the dialogs. populateFields loads attributes into
	 * Integer fields and the views, and methods such as takeDamage, takeHealing, takeSurge and the
	 * rest helpers change those fields. saveState writes AP, Curr HP, Temp HP, Surges and Curr P
	 * Pt and reloads. Death saves, second wind, buffs, conditions, skills and notes are written
	 * straight to the database by their own methods.
	 */
	public static class Overview extends Fragment implements View.OnClickListener {
		private TextView mACText;
		private TextView mAPText;
		private TextView mFortText;
		private TextView mHPText;
		private TextView mPPTText;
		private TextView mRefText;
		private TextView mSurgesText;
		private TextView mTHPText;
		private TextView mSurgeValueText;
		private TextView mWillText;
		
		private CheckBox ds_checkbox_1;
		private CheckBox ds_checkbox_2;
		private CheckBox ds_checkbox_3;
		private CheckBox swind_checkbox;

		private ScrollView mainScrollView;
		
		/**
		 * The pool values start at 0, so the getters return numbers before anything is loaded. The
		 * defense values, AP and buffs stay null until populateFields sets them.
		 */
		private Integer mhp = 0;
		private Integer thp = 0;
		private Integer chp = 0;
		private Integer mppt = 0;
		private Integer cppt = 0;
		private Integer msurges = 0;
		private Integer csurges = 0;
		private Integer surge_value = 0;
		private Integer ac_value;
		private Integer ap_value;
		private Integer fort_value;
		private Integer ref_value;
		private Integer will_value;
		/**
		 * Buff totals from getBuff, refreshed on each populateFields and passed to BuffDefense as
		 * its starting total.
		 */
		private Integer ac_buff;
		private Integer fort_buff;
		private Integer ref_buff;
		private Integer will_buff;
		
		/**
		 * Boxes around each defense whose background shows the buff colour.
		 */
		private LinearLayout ACView;
		private LinearLayout RefView;
		private LinearLayout FortView;
		private LinearLayout WillView;
		
		private TextView alertMessage;
		
		private Long mRowId;

		private DatabaseAdapter dbHelper;

		private String attributeName;
		private String attributeValue;
		private LinearLayout HPView;
		
        public Overview () {
			mRowId = 0L;
		}
		public Overview (Long id) {
			mRowId = id;
		}

		public static Overview newInstance(int type, Context c) {
			Overview frag = new Overview();
			return frag;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            dbHelper = new DatabaseAdapter(getActivity());
            dbHelper.open();
            // Lets this tab add the clear conditions, clear buffs and edit stats menu.
            setHasOptionsMenu(true);
            
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.playerdnd4e_overview, container, false);
        	
        	mainScrollView = (ScrollView)v.findViewById(R.id.mainScrollView);
        	
        	mACText = (TextView)v.findViewById(R.id.ac_value);
        	mRefText = (TextView)v.findViewById(R.id.ref_value);
        	mFortText = (TextView)v.findViewById(R.id.fort_value);
        	mWillText = (TextView)v.findViewById(R.id.will_value);
        	mHPText = (TextView)v.findViewById(R.id.hp_value);
        	mTHPText = (TextView)v.findViewById(R.id.thp_value);
        	mSurgesText = (TextView)v.findViewById(R.id.surges_value);
        	mSurgeValueText = (TextView)v.findViewById(R.id.surge_value_value);
        	mAPText = (TextView)v.findViewById(R.id.ap_value);
        	mPPTText = (TextView)v.findViewById(R.id.power_point_value);

        	ds_checkbox_1 = (CheckBox)v.findViewById(R.id.ds_checkbox_1);
        	ds_checkbox_1.setOnClickListener(this);
        	ds_checkbox_2 = (CheckBox)v.findViewById(R.id.ds_checkbox_2);
        	ds_checkbox_2.setOnClickListener(this);
        	ds_checkbox_3 = (CheckBox)v.findViewById(R.id.ds_checkbox_3);
        	ds_checkbox_3.setOnClickListener(this);
        	swind_checkbox = (CheckBox)v.findViewById(R.id.swind_checkbox);
        	swind_checkbox.setOnClickListener(this);

        	HPView = (LinearLayout)v.findViewById(R.id.hpView);
        	ACView = (LinearLayout)v.findViewById(R.id.ac_value_box);
        	RefView = (LinearLayout)v.findViewById(R.id.ref_value_box);
        	FortView = (LinearLayout)v.findViewById(R.id.fort_value_box);
        	WillView = (LinearLayout)v.findViewById(R.id.will_value_box);
        	
        	alertMessage = (TextView)v.findViewById(R.id.alertMessage);
        	
        	View button = v.findViewById(R.id.damage_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.heal_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.use_ppoint_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.use_ap_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.short_rest_button);
        	button.setOnClickListener(this);
        	button = v.findViewById(R.id.extended_rest_button);
        	button.setOnClickListener(this);
     
        	populateFields();
        	
        	return v;
        }

        /**
         * Returns early, without scrolling, when no player row exists. Otherwise each non-empty
         * attribute value is parsed into its field and shown; an empty value keeps the previous
         * field value. The derived displays, the alert line and the buff colours are then rebuilt.
         */
        public void populateFields() {
            if (mRowId != null) {
                Cursor name = dbHelper.fetchPlayer(mRowId);
        		if (name.getCount() == 0) {
        			name.close();
        			return; // nothing to do, no player
        		}
        		name.close();
        		Cursor attributes = dbHelper.fetchPlayerAttributes(mRowId);
    			if (attributes.getCount() > 0) {
		            do {
	            		attributeName = attributes.getString(attributes.getColumnIndexOrThrow("attribute"));
	            		attributeValue = attributes.getString(attributes.getColumnIndexOrThrow("value"));
	            		if (!attributeValue.equals("")) {
		            		if (attributeName.equals("AC")) {
		            			ac_value = Integer.parseInt(attributeValue);
		            			mACText.setText(attributeValue);
		            		}
			            	if (attributeName.equals("REF")) {
			            		ref_value = Integer.parseInt(attributeValue);
			        			mRefText.setText(attributeValue);
			        		}
			            	if (attributeName.equals("FORT")) {
			            		fort_value = Integer.parseInt(attributeValue);
			        			mFortText.setText(attributeValue);
			        		}
			            	if (attributeName.equals("WILL")) {
			            		will_value = Integer.parseInt(attributeValue);
			        			mWillText.setText(attributeValue);
			        		}
			            	if (attributeName.equals("Max HP")) {
			            		mhp = Integer.parseInt(attributeValue);
			        		}
			            	if (attributeName.equals("Curr HP")) {
			            		chp = Integer.parseInt(attributeValue);
			        		}
			            	if (attributeName.equals("Temp HP")) {
			            		thp = Integer.parseInt(attributeValue);
			            		mTHPText.setText(attributeValue);
			        		}
			            	if (attributeName.equals("Max Surges")) {
			            		msurges = Integer.parseInt(attributeValue);
			        		}
			            	if (attributeName.equals("Surges")) {
			            		csurges = Integer.parseInt(attributeValue);
			        		}
			            	if (attributeName.equals("Surge Value")) {
			            		surge_value = Integer.parseInt(attributeValue);
			            		mSurgeValueText.setText(attributeValue);
			        		}
			            	if (attributeName.equals("AP")) {
			            		ap_value = Integer.parseInt(attributeValue);
			            		mAPText.setText(attributeValue);
			        		}
			            	if (attributeName.equals("Max P Pt")) {
			            		mppt = Integer.parseInt(attributeValue);
			        		}
			            	if (attributeName.equals("Curr P Pt")) {
			            		cppt = Integer.parseInt(attributeValue);
			        		}
			            	// Death save and second wind rows go through Boolean.parseBoolean, so
			            	// only "true", in any case, checks the box. The "0" written by
			            	// clearDeathSaves reads as unchecked.
			            	if (attributeName.equals("DS 1")) {
			        			ds_checkbox_1.setChecked(Boolean.parseBoolean(attributeValue));
			        		}
			            	if (attributeName.equals("DS 2")) {
			        			ds_checkbox_2.setChecked(Boolean.parseBoolean(attributeValue));
			        		}
			            	if (attributeName.equals("DS 3")) {
			        			ds_checkbox_3.setChecked(Boolean.parseBoolean(attributeValue));
			        		}
			            	if (attributeName.equals("2nd Wind")) {
			        			swind_checkbox.setChecked(Boolean.parseBoolean(attributeValue));
			        		}
	            		}
    				} while (attributes.moveToNext());
            		attributes.close();

            		// Pools are shown as current/max, for example 12/30.
            		mHPText.setText(chp+"/"+mhp);
            		mSurgesText.setText(csurges+"/"+msurges);
            		mPPTText.setText(cppt+"/"+mppt);
        			// Bloodied when chp is at most half of Max HP, using integer division. Max 31
        			// gives 15, so 15 or less turns the HP box red.
        			if (chp <= getBloodyHP()) {
        				HPView.setBackgroundResource(R.color.red);
        			}
        			else {
        				HPView.setBackgroundResource(0);
        			}
        			// All three death saves show the dead message ahead of any condition message.
        			// Otherwise any set condition row shows the condition message, and with
        			// neither the alert is hidden.
        			Cursor conditions = dbHelper.fetchPlayerConditionsSet(mRowId);
        			if (ds_checkbox_1.isChecked() && ds_checkbox_2.isChecked() && ds_checkbox_3.isChecked()) {	
        				alertMessage.setVisibility(View.VISIBLE);
        				alertMessage.setText("You are dead");
        				alertMessage.setBackgroundResource(R.color.red);
        			}	
        			else if (conditions.getCount() > 0) {
        				alertMessage.setVisibility(View.VISIBLE);
        				alertMessage.setText("Ongoing Condition");
        				alertMessage.setBackgroundResource(R.color.red);
        			}
        			else {
        				alertMessage.setVisibility(View.INVISIBLE);
        			}
        			conditions.close();
        			
    				// Backgrounds are reset first, so a buff that was removed loses its colour.
    				ACView.setBackgroundResource(0);
    				RefView.setBackgroundResource(0);
    				FortView.setBackgroundResource(0);
    				WillView.setBackgroundResource(0);

        			// The type strings match those the buff dialogs receive and addBuff stores, so
        			// getBuff reads back the same rows.
        			ac_buff = getBuff("AC");
            		fort_buff = getBuff("Fort");
            		ref_buff = getBuff("Ref");
            		will_buff = getBuff("Will");

        			// A positive buff appends "+n" and turns the box green. A negative buff
        			// appends the value with its own minus sign and turns it red, so AC 18 with
        			// buff -2 shows "18-2". A zero buff leaves the text as it was set above.
        			if (ac_buff > 0) {
        				mACText.setText(mACText.getText().toString() + "+" + ac_buff);
        				ACView.setBackgroundResource(R.color.green);
        			}
        			if (ac_buff < 0) {
        				mACText.setText(mACText.getText().toString() + ac_buff);
        				ACView.setBackgroundResource(R.color.red);
        			}
    				if (fort_buff > 0) {
    					mFortText.setText(mFortText.getText().toString() + "+" + fort_buff);
        				FortView.setBackgroundResource(R.color.green);
        			}
        			if (fort_buff < 0) {
        				mFortText.setText(mFortText.getText().toString() + fort_buff);
        				FortView.setBackgroundResource(R.color.red);
        			}
    				if (ref_buff > 0) {
    					mRefText.setText(mRefText.getText().toString() + "+" + ref_buff);
        				RefView.setBackgroundResource(R.color.green);
        			}
        			if (ref_buff < 0) {
        				mRefText.setText(mRefText.getText().toString() + ref_buff);
        				RefView.setBackgroundResource(R.color.red);
        			}
    				if (will_buff > 0) {
    					mWillText.setText(mWillText.getText().toString() + "+" + will_buff);
        				WillView.setBackgroundResource(R.color.green);
        			}
        			if (will_buff < 0) {
        				mWillText.setText(mWillText.getText().toString() + will_buff);
        				WillView.setBackgroundResource(R.color.red);
        			}

    			}
            }
            mainScrollView.smoothScrollTo(0, 0);
        }
        
        /**
         * Writes only the five pool values this fragment changes in memory, then reloads, which
         * reads them back from the database.
         */
        public void saveState() {
			dbHelper.updateDnd4ePlayer( mRowId,
	    			new String[]{"AP", "Curr HP", "Temp HP", "Surges", "Curr P Pt"}, 
	    			new String[]{ap_value.toString(), chp.toString(), thp.toString(), csurges.toString(), cppt.toString()}, 5 );
        	populateFields();
	    }

		/**
		 * Opens dialogs for buffs, damage, healing and short rest, or changes state directly.
		 * After every branch, saveState writes the pools and the view is redrawn.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			// buffing pressed
	    	case R.id.ac_value:
	    	// Tapping a defense's value, box or title opens BuffDefense with its base value and
	    	// current buff.
	    	case R.id.ac_value_box:
	    	case R.id.ac_value_title:
				DialogFragment newFragment = BuffDefense.newInstance(mRowId, "AC",
						ac_value, ac_buff, v.getContext());
				newFragment.show(getFragmentManager(), "dialog");
	    		break;
	    	case R.id.fort_value:
	    	case R.id.fort_value_box:
	    	case R.id.fort_value_title:
				newFragment = BuffDefense.newInstance(mRowId, "Fort", 
						fort_value, fort_buff, v.getContext());
				newFragment.show(getFragmentManager(), "dialog");
	    		break;
	    	case R.id.ref_value:
	    	case R.id.ref_value_box:
	    	case R.id.ref_value_title:
				newFragment = BuffDefense.newInstance(mRowId, "Ref", 
						ref_value, ref_buff, v.getContext());
				newFragment.show(getFragmentManager(), "dialog");
	    		break;
	    	case R.id.will_value:
	    	case R.id.will_value_box:
	    	case R.id.will_value_title:
				newFragment = BuffDefense.newInstance(mRowId, "Will", 
						will_value, will_buff, v.getContext());
				newFragment.show(getFragmentManager(), "dialog");
	    		break;
	    	case R.id.damage_button:
	    		newFragment = TakeDamage.newInstance(getActivity());
	    		newFragment.show(getFragmentManager(), "dialog");
	    		break;
	    	// Any death save box writes all three boxes as "true" or "false", the form
	    	// populateFields parses.
	    	case R.id.ds_checkbox_1:
	    	case R.id.ds_checkbox_2:
	    	case R.id.ds_checkbox_3:
			    dbHelper.updateDnd4ePlayer( mRowId,
			    		new String[]{"DS 1", "DS 2", "DS 3"},
			    		new String[]{Boolean.toString(ds_checkbox_1.isChecked()),
			    			Boolean.toString(ds_checkbox_2.isChecked()),
			    			Boolean.toString(ds_checkbox_3.isChecked())}, 3 );
	    		break;
	    	// Checking second wind adds +2 to all four defense buffs and spends a surge to heal.
	    	// Unchecking writes nothing, so the stored flag stays "true" until a rest clears it.
	    	case R.id.swind_checkbox:
	    		if (swind_checkbox.isChecked()) {
	    			takeSecondWind();
	    		}
	    		break;
			case R.id.heal_button:
	    		newFragment = Heal.newInstance();
	    		newFragment.show(getFragmentManager(), "dialog");
				break;
			// Power points and action points are lowered only while above zero, so these buttons
			// never take them below zero. saveState at the end persists the change.
			case R.id.use_ppoint_button:
    			if (cppt > 0) {
    				cppt = cppt - 1;
    			}
				break;
			case R.id.use_ap_button:
    			if (ap_value > 0) {
    				ap_value = ap_value - 1;
    			}
				break;
    		case R.id.short_rest_button:
    			newFragment = ShortRest.newInstance();
	    		newFragment.show(getFragmentManager(), "dialog");
    			break; 
    		// Extended rest clears conditions and refills HP and surges, then applies the short
    		// rest resets: death saves, second wind, power points and temporary HP.
    		case R.id.extended_rest_button:
    			clearConditions();
    			resetCurrentHP();
    			resetCurrentSurges();
    			takeShortRest();
    			break; 
			}
			saveState();
        	populateFields();
		}

		/**
		 * Temporary HP soaks damage first and the rest comes off chp, which may go negative. With
		 * thp 5, chp 20 and damage 12, the result is thp 0 and chp 13. Saves and reloads at once.
		 */
		public void takeDamage(int damage) {
			if (thp > 0) {
				if (thp > damage) {
					thp = thp - damage;
					damage = 0;
				}
				else {
					damage = damage - thp;
					thp = 0;
				}
			}
			chp = chp - damage;
			saveState();
			populateFields();
		}
		/**
		 * Current HP below zero is first raised to 0 when HP is healed, so healing always counts
		 * from zero. For example, chp -4 healed by 6 gives 6, not 2. Temporary HP alone leaves chp
		 * as it is. The result is then capped at Max HP. Only the fields change; callers must call
		 * saveState to persist.
		 */
		public void takeHealing(int heal_thp, int heal_chp) {
			if (chp < 0 && heal_chp > 0) {
				chp = 0;
			}
			chp = chp + heal_chp;
			if (chp > mhp) {
				chp = mhp;
			}
	        
			// temporary hit points don't stack; keep the higher value
			if (heal_thp > thp) {
				thp = heal_thp;
			}
		}
		public int getMaxHP () { return mhp; }
		/**
		 * Integer half of Max HP, for example 15 for 31; populateFields uses it for the bloodied
		 * colour.
		 */
		public int getBloodyHP () { return (mhp / 2); }
		public int getCurrentHP() { return chp; }
		public void resetCurrentHP() { chp = mhp; }
		public int getTempHP () { return thp; }
		
		/**
		 * Spends one surge and heals by the surge value, only when at least one surge remains;
		 * with 0 surges nothing changes. Like takeHealing, it changes fields only.
		 */
		public void takeSurge() {
			if (csurges > 0) {
				spendSurge();
				takeHealing(0, surge_value);
			}
		}
		/**
		 * Lowers the count by one; Heal's other-surge button uses it to spend a surge without
		 * healing.
		 */
		public void spendSurge() {
			csurges = csurges - 1;
		}
		public int getMaxSurges () { return msurges; }
		public int getCurrentSurges() { return csurges; }
		public void resetCurrentSurges() { csurges = msurges; }
		public int getSurgeValue() { return surge_value; }
		
		/**
		 * Written straight to the database as "0", which populateFields reads as unchecked.
		 */
		public void clearDeathSaves() {
			dbHelper.updateDnd4ePlayer( mRowId,
					new String[]{"DS 1", "DS 2", "DS 3"},
					new String[]{"0", "0", "0"}, 3 );
		}
		public void clearSecondWind() {
			dbHelper.updateDnd4ePlayer( mRowId,
					new String[]{"2nd Wind"}, new String[]{"0"}, 1 );
		}
		public void resetPowerPoints() {
			cppt = mppt;
		}

		public void clearTempHP() {
			thp = 0;
		}
		
		/**
		 * Parses the value of every matching row and keeps the last one. Returns 0 when no row
		 * matches.
		 */
		public int getBuff(String type) {
			int buff = 0;
			Cursor conditions = dbHelper.fetchPlayerConditionsBuff(mRowId, type);
			if (conditions.getCount() > 0) {
                do {
            		attributeName = conditions.getString(conditions.getColumnIndexOrThrow("condition"));
            		attributeValue = conditions.getString(conditions.getColumnIndexOrThrow("value"));
	            	buff = Integer.parseInt(attributeValue);
    			} while (conditions.moveToNext());
			}
			conditions.close();
			return buff;
		}
		
		/**
		 * Reads the "condition" column of each set condition row into a new list, advancing once
		 * per row. Returns an empty list when none are set.
		 */
		public ArrayList<String> getConditions() {
			Cursor condition = dbHelper.fetchPlayerConditionsSet(mRowId);
			ArrayList<String> c = new ArrayList<String>();
			if (condition.getCount() > 0) {
				int count = condition.getCount();
				for (int i = 0; i < count; i++) {
					c.add(condition.getString(condition.getColumnIndexOrThrow("condition")));
					condition.moveToNext();
				}
				condition.close();
				return c;
			}
			condition.close();
			return c;
		}

		/**
		 * Writes each listed name with value "1". Names already set are written again, and names
		 * not in the list are not touched here.
		 */
		public void setConditions(ArrayList<String> currentConditions) {
			Iterator<String> itr = currentConditions.iterator();
			while(itr.hasNext()) {
				String oneItem = itr.next();
				Log.i("PC", "Adding: "+oneItem);
				dbHelper.updateDnd4ePlayerCondition(mRowId, oneItem, "1");
			}
		}
		
		public void clearConditions() {
			dbHelper.clearDnd4ePlayerConditions(mRowId);
		}

		/**
		 * Stores an absolute buff under "Buff " + type. For example, type "AC" with value 3
		 * becomes condition "Buff AC" with value "3". Callers pass the new total, as
		 * takeSecondWind does with getBuff + 2.
		 */
		public void addBuff(String type, int value) {
			String condition = "Buff " + type;
			dbHelper.updateDnd4ePlayerCondition(mRowId, condition, Integer.toString(value));
		}
		
		/**
		 * Removes the player's buff rows in the database; the next populateFields shows the
		 * defenses without buffs.
		 */
		public void clearBuffs() {
			dbHelper.clearDnd4ePlayerConditionsBuffs(mRowId);
		}
		
		// These lists should match
		public void setSkills(ArrayList<String> skills, ArrayList<Boolean> trained, ArrayList<Integer> values) {
			// The size of skills drives the loop, and trained and values are read at the same
			// index, so all three lists must be the same length.
			int size = skills.size();
			for (int i = 0; i < size; i++) {
				dbHelper.updateDnd4ePlayerSkill(mRowId, skills.get(i), trained.get(i), values.get(i));
			}
		}

		/**
		 * Reads the value of the first ongoing row; returns 0 when there is no row.
		 */
		public int getOngoingDamage() {
			int ongoing = 0;
			Cursor condition = dbHelper.fetchPlayerConditionsOngoing(mRowId);

			if (condition.getCount() > 0) {
				ongoing = Integer.parseInt(condition.getString(condition.getColumnIndexOrThrow("value")));
			}
			condition.close();
			return ongoing;
		}
		/**
		 * Stores the amount as the "Ongoing" condition, the row Conditions shows in its damage
		 * field.
		 */
		public void setOngoingDamage(int damage) {
			dbHelper.updateDnd4ePlayerCondition(mRowId, "Ongoing", Integer.toString(damage));
		}
		
		/**
		 * Returns an empty string when the id has no note.
		 */
		public String getNote(long id) {
			Cursor note = dbHelper.fetchPlayerNote(id);
			String n = new String();
			if (note.getCount() > 0) {
				n = note.getString(note.getColumnIndexOrThrow("note"));
			}
			note.close();
			return n;
		}
		/**
		 * Note texts in cursor order, the same order getNoteIds uses, so the two lists line up by
		 * index.
		 */
		public ArrayList<String> getNotes() {
			Cursor note = dbHelper.fetchPlayerNotes(mRowId);
			ArrayList<String> n = new ArrayList<String>();
			if (note.getCount() > 0) {
				int count = note.getCount();
				for (int i = 0; i < count; i++) {
					n.add(note.getString(note.getColumnIndexOrThrow("note")));
					note.moveToNext();
				}
				note.close();
				return n;
			}
			note.close();
			return n;
		}
		/**
		 * The _id column is read as a string and parsed to Integer.
		 */
		public ArrayList<Integer> getNoteIds() {
			Cursor note = dbHelper.fetchPlayerNotes(mRowId);
			ArrayList<Integer> n = new ArrayList<Integer>();
			if (note.getCount() > 0) {
				int count = note.getCount();
				for (int i = 0; i < count; i++) {
					n.add(Integer.parseInt(note.getString(note.getColumnIndexOrThrow("_id"))));
					note.moveToNext();
				}
				note.close();
				return n;
			}
			note.close();
			return n;
		}
		public void addNote(String note) {
			dbHelper.createPlayerNote(mRowId, note);
		}
		public void updateNote(long id, String note) {
			dbHelper.updatePlayerNote(id, note);
		}
		public void deleteNote(long id) {
			dbHelper.deletePlayerNote(id);
		}
		
		/**
		 * Death saves and second wind are written straight to the database. Power points and
		 * temporary HP change only in fields, so a saveState call must follow, as it does in both
		 * callers.
		 */
		public void takeShortRest() {
			clearDeathSaves();
			clearSecondWind();
			resetPowerPoints();
			clearTempHP();
		}
		/**
		 * Stores the flag, raises each defense buff by 2 on top of its current total (an AC buff
		 * of 1 becomes 3), then heals with a surge when one remains.
		 */
		public void takeSecondWind() {
			dbHelper.updateDnd4ePlayer( mRowId,
					new String[]{"2nd Wind"}, new String[]{"true"}, 1 );
			addBuff("AC", getBuff("AC")+2);
			addBuff("Ref", getBuff("Ref")+2);
			addBuff("Will", getBuff("Will")+2);
			addBuff("Fort", getBuff("Fort")+2);
			takeSurge();
		}
		/**
		 * Changes the field only; saveState must follow to store it.
		 */
		public void addActionPoint() {
			ap_value = ap_value + 1;
		}
	    
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.playerdnd4e_overview_menu, menu);
        }
        
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            	case R.id.clear_conditions:
            		clearConditions();
            		populateFields();
                	// The Conditions fragment exists only after its tab has been opened once,
                	// because Play.updateTab creates tab fragments lazily. Until then there is no
                	// tab to refresh; it loads the cleared conditions when it is first opened.
                	Conditions c = (Conditions)
						getFragmentManager().findFragmentByTag("Conditions");
            		if (c != null) {
            			c.populateFields();
            		}
            		break;
            	// Removes the buff rows, then redraws the defenses without buffs.
            	case R.id.clear_buffs:
            		clearBuffs();
            		populateFields();
            		break;
            	// Opens EditGeneric with the row id under "_id".
            	case R.id.edit_stats:
            		Intent i = new Intent(getActivity().getBaseContext(), EditGeneric.class);
            		i.putExtra("_id", mRowId);
            		startActivity(i);
            		break;
                default:
                    return super.onOptionsItemSelected(item);
            }
			return true;
		}
     
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
		}
		/**
		 * Reloads on every resume, so values changed elsewhere, for example in Edit, show up.
		 */
		@Override
		public void onResume() {
			super.onResume();
			populateFields();
		}
		
	}

	/**
	 * Tab host fragment. It builds four tabs over fixed content ids, and on each tab change it
	 * creates that tab's fragment once under its tag. The Overview tab is loaded in
	 * onActivityCreated because the other tabs and the dialogs look it up by tag.
	 */
	public static class Play extends Fragment implements TabHost.OnTabChangeListener {
		private static final String TAG = "FragmentTabs";
		private static final String TAB_OVERVIEW = "Overview";
		private static final String TAB_CONDITIONS = "Conditions";
		private static final String TAB_SKILLS = "Skills";
		private static final String TAB_NOTES = "Notes";
		private TabHost mTabHost;
        /**
         * Index of the shown tab. It is kept across configuration changes by setRetainInstance and
         * given back to the TabHost in onActivityCreated.
         */
        private int mCurrentTab;
        private View mRoot;
        /**
         * The Overview created in updateTab; onClick forwards to it.
         */
        private Overview player; 
        
        private Long mRowId;
        
        public Play () {
			mRowId = 0L;
		}
        public Play (Long id) {
			mRowId = id;
		}

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRoot = inflater.inflate(R.layout.playerdnd4e_play, null);
            mTabHost = (TabHost)mRoot.findViewById(android.R.id.tabhost);

            setupTabs();
            return mRoot;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setRetainInstance(true);    // retain across configuration changes
            mTabHost.setOnTabChangedListener(this);
            // The listener is set first, so changing to a non-zero index loads that tab. Index 0
            // raises no change, so the Overview is loaded explicitly below.
            mTabHost.setCurrentTab(mCurrentTab);
            // manually start loading stuff in the first tab
            updateTab(TAB_OVERVIEW, R.id.tab_1);
        }

        private void setupTabs() {
        	// setup must run before addTab when the TabHost is not hosted by a TabActivity.
        	mTabHost.setup();    // important!
            mTabHost.addTab(newTab(TAB_OVERVIEW, R.string.overview, R.id.tab_1));
            mTabHost.addTab(newTab(TAB_CONDITIONS, R.string.conditions, R.id.tab_2));
            mTabHost.addTab(newTab(TAB_SKILLS, R.string.skills, R.id.tab_3));
            mTabHost.addTab(newTab(TAB_NOTES, R.string.notes, R.id.tab_4));
        }

        /**
         * Inflates a custom indicator with the label text and points the tab at an existing
         * content view id, where updateTab later places the fragment.
         */
        private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
            Log.d(TAG, "buildTab(): tag=" + tag);
            View indicator = LayoutInflater.from(getActivity()).inflate(
                R.layout.playerdnd4e_play_tab,
                (ViewGroup)mRoot.findViewById(android.R.id.tabs), false);

            ((TextView)indicator.findViewById(R.id.text)).setText(labelId);

            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
            tabSpec.setIndicator(indicator);
            tabSpec.setContent(tabContentId);
            return tabSpec;
        }

		/**
		 * Maps the tag to its placeholder id and its index, which is kept in mCurrentTab.
		 */
		@Override
		public void onTabChanged(String tabId) {
			Log.d(TAG, "onTabChanged(): tabId=" + tabId);
            if (TAB_OVERVIEW.equals(tabId)) {
                updateTab(tabId, R.id.tab_1);
                mCurrentTab = 0;
                }
            else if (TAB_CONDITIONS.equals(tabId)) {
                updateTab(tabId, R.id.tab_2);
                mCurrentTab = 1;
                }
            else if (TAB_SKILLS.equals(tabId)) {
                updateTab(tabId, R.id.tab_3);
                mCurrentTab = 2;
                }
            else if (TAB_NOTES.equals(tabId)) {
                updateTab(tabId, R.id.tab_4);
                mCurrentTab = 3;
                }
		}
		private void updateTab(String tabId, int placeholder) {
	        FragmentManager fm = getFragmentManager();
	        // A tab's fragment is created only the first time its tag is missing. Later visits
	        // reuse it; a reused Conditions tab reloads what is stored, since the Overview changes
	        // conditions too. The tags are the same strings that dialogs and other tabs pass to
	        // findFragmentByTag.
	        if (fm.findFragmentByTag(tabId) == null) {
	            if (TAB_OVERVIEW.equals(tabId)) {
	            	// Keeps the reference for onClick forwarding.
	            	player = new Overview(mRowId);
	            	fm.beginTransaction()
	                	.replace(placeholder, player, tabId)
	                	.commit();
	        		}
	            if (TAB_CONDITIONS.equals(tabId)) {
	                fm.beginTransaction()
	                	.replace(placeholder, new Conditions(mRowId), tabId)
	                	.commit();
	            }
	            if (TAB_SKILLS.equals(tabId)) {
	                fm.beginTransaction()
	                	.replace(placeholder, new Skills(mRowId), tabId)
	                	.commit();
	            }
	            if (TAB_NOTES.equals(tabId)) {
	                fm.beginTransaction()
	                	.replace(placeholder, new Notes(mRowId), tabId)
	                	.commit();
	            }
	        }
	        else if (TAB_CONDITIONS.equals(tabId)) {
	        	((Conditions) fm.findFragmentByTag(tabId)).populateFields();
	        }
	    }
		
		/**
		 * Forwards a click to the Overview created in updateTab.
		 */
		void onClick(View v) {
			player.onClick(v);
		}
	}

	/**
	 * Short rest dialog. A seek bar picks how many surges to spend and the labels preview the
	 * result. Done applies the surges, an optional action point, optional buff and condition
	 * clearing and the short rest resets, then saves.
	 */
	public static class ShortRest extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
		private TextView hpLabel;
		private TextView surgeLabel;
		private TextView surgeValueLabel;
		private TextView surgesUsed;
		private CheckBox gainAP;
		private CheckBox clearBuffs;
		private CheckBox clearConditions;
		private SeekBar surges;
		
		/**
		 * Snapshot of the Overview's values, taken once in onCreateView.
		 */
		private int csurge;
		private int msurge;
		private int vsurge;
		private int mhp;
		private int chp;

		private Overview parent;
		
		/**
		 * Number of surges chosen on the seek bar.
		 */
		private int usingsurges = 0;
		
		public static ShortRest newInstance() {
			ShortRest frag = new ShortRest();
			return frag;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parent = (Overview)
            	getFragmentManager().findFragmentByTag("Overview");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.playerdnd4e_overview_shortrest, container, false);

        	getDialog().setTitle("Short Rest");
        	
        	// Values are read once from the Overview. The seek bar's max is the current surge
        	// count, so at most that many surges can be chosen.
        	msurge = parent.getMaxSurges();
        	csurge = parent.getCurrentSurges();
        	vsurge = parent.getSurgeValue();
        	mhp = parent.getMaxHP();
        	chp = parent.getCurrentHP();
        	
        	
        	gainAP = (CheckBox)v.findViewById(R.id.gain_ap);
        	gainAP.setChecked(false);
        	
        	clearBuffs = (CheckBox)v.findViewById(R.id.clear_buffs);
        	// By default buffs and conditions are cleared and no action point is gained.
        	clearBuffs.setChecked(true);
        	
        	clearConditions = (CheckBox)v.findViewById(R.id.clear_conditions);
        	clearConditions.setChecked(true);
        	
        	hpLabel = (TextView)v.findViewById(R.id.chp_label);
        	surgeLabel = (TextView)v.findViewById(R.id.surge_label);
        	surgeValueLabel = (TextView)v.findViewById(R.id.surge_value_label);
        	surgesUsed = (TextView)v.findViewById(R.id.surges_used);
        	
        	surges = (SeekBar)v.findViewById(R.id.use_surges);
        	surges.setOnSeekBarChangeListener(this);
        	surges.setMax(csurge);
        	
        	Button button = (Button)v.findViewById(R.id.clear_button);
        	button.setOnClickListener(this);        	
        	
        	button = (Button)v.findViewById(R.id.done_button);
        	button.setOnClickListener(this);
        	
        	populateFields();

        	return v;
        }
        
        /**
         * HP preview is usingsurges times the surge value plus chp, capped at max. Two surges of 7
         * on chp 10 with max 30 give 24. The surge line shows current minus chosen.
         */
        private void populateFields() {
    		int tmp = usingsurges * vsurge + chp;
    		if (tmp > mhp) {
    			tmp = mhp;
    		}
        	hpLabel.setText("Current HP: "+Integer.toString(tmp)+"/"+Integer.toString(mhp));
        	surgeLabel.setText("Surges: "+Integer.toString(csurge - usingsurges)+"/"+Integer.toString(msurge));
        	surgeValueLabel.setText("Surge Value: "+Integer.toString(vsurge));
        	surgesUsed.setText("Currently using: "+Integer.toString(usingsurges));
        }
        
		/**
		 * The progress is the number of surges to spend.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			usingsurges = progress;
			populateFields();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Ignore

		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Ignore

		}
		public void onClick(View v) {
			switch (v.getId()) {
			// Clear restores the defaults and moves the seek bar back to 0.
			case R.id.clear_button:
				usingsurges = 0;
				gainAP.setChecked(false);
				clearBuffs.setChecked(true);
				clearConditions.setChecked(true);
				surges.setProgress(usingsurges);
				populateFields();
				break;
			case R.id.done_button:
				// Spends the chosen surges one at a time through takeSurge, so each heal is capped
				// at Max HP and healing stops once surges run out.
				while (usingsurges > 0) {
					parent.takeSurge();
					usingsurges = usingsurges - 1;
				}
				if (gainAP.isChecked()) {
					parent.addActionPoint();
				}
				if (clearBuffs.isChecked()) {
					parent.clearBuffs();
				}
				if (clearConditions.isChecked()) {
					parent.clearConditions();
				}
				// The action point, power point and temporary HP changes live only in the
				// Overview's fields until this saveState stores them.
				parent.takeShortRest();
				parent.saveState();
				this.dismiss();
				break;
			}
		}
	}

	/**
	 * Read-only skills tab. Its menu opens EditSkills, which writes through the Overview and then
	 * calls populateFields here. Clicking a trained box reloads from the database, since edits go
	 * through EditSkills.
	 */
	public static class Skills extends Fragment implements View.OnClickListener {
		private HashMap<String, TextView> skillsView = new HashMap<String, TextView>();
		private HashMap<String, CheckBox> skillsTrain = new HashMap<String, CheckBox>();
		
		private String skillName;
		private String skillValue;
		private String skillTrained;

		private TextView mPlayerId;

		private ScrollView mainScrollView;
		
		private Long mRowId;

		private DatabaseAdapter dbHelper;
		
		public Skills () {
			mRowId = 0L;
		}
		public Skills (Long id) {
			mRowId = id;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            dbHelper = new DatabaseAdapter(getActivity());
            dbHelper.open();
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        	View v = inflater.inflate(R.layout.playerdnd4e_skills, container, false);

        	mainScrollView = (ScrollView)v.findViewById(R.id.mainScrollView);
        	
        	mPlayerId = (TextView)v.findViewById(R.id.playerId);
        	
        	int size = skills.length;
        	for (int i = 0; i < size; i++) {
        		skillsView.put(skills[i], (TextView)v.findViewById(skillsViewId[i]));
        		skillsTrain.put(skills[i], (CheckBox)v.findViewById(skillsTrainId[i]));
        		skillsTrain.get(skills[i]).setOnClickListener(this);
        	}
        	
        	populateFields();
        	
        	return v;

        }
        
        /**
         * Returns early, without scrolling, when there are no skill rows. Each row sets its value
         * text and checks its box when trained is "1".
         */
        private void populateFields() {
	        if (mRowId != null) {
	            Cursor skills = dbHelper.fetchPlayerDnd4eSkills(mRowId);
	            mPlayerId.setText(String.valueOf(mRowId));
	            
	            if (skills.getCount() == 0) {
	            	skills.close();
	            	return;
	            }
	            do {
            		skillName = skills.getString(skills.getColumnIndexOrThrow("skill"));
            		skillTrained = skills.getString(skills.getColumnIndexOrThrow("trained"));
            		skillValue = skills.getString(skills.getColumnIndexOrThrow("value"));
            		skillsView.get(skillName).setText(skillValue);
            		skillsTrain.get(skillName).setChecked(skillTrained.equals("1"));
            	} while (skills.moveToNext());
            	skills.close();
    	    }
            mainScrollView.smoothScrollTo(0, 0);
	    }
        
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.playerdnd4e_skills_menu, menu);
        }
        
		/**
		 * Any other item reloads the skills and defers to the superclass.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
	        	case R.id.edit_skills:
        			EditSkills newFragment = EditSkills.newInstance(mRowId);
	        		newFragment.show(getFragmentManager(), "dialog");
	        		break;
	        	default:
	        		populateFields();
	        		return super.onOptionsItemSelected(item);
            }
			return true;
		}

		/**
		 * Reloads on any click, restoring each box to its stored state.
		 */
		public void onClick(View v) {
			populateFields();

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		/**
		 * Reloads on pause, as onResume does.
		 */
		@Override
		public void onPause() {
			super.onPause();
			populateFields();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			populateFields();
		}
	}

	/**
	 * Damage dialog. It collects immediate damage, an ongoing amount, whether to take the ongoing
	 * damage now, and new conditions picked from a spinner. Nothing is written until Done.
	 */
	public static class TakeDamage extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
		private EditText damageValue;
		private EditText onGoingValue;
		private Spinner newConditions;
		private CheckBox takeOnGoing;
		
		private ListView listConditions;
		
		/**
		 * currentConditions starts as the stored set and grows as conditions are added;
		 * unappliedConditions holds the names that are left.
		 */
		private ArrayList<String> currentConditions;
		private ArrayList<String> unappliedConditions;

		private Overview parent;
		
		private int ongoing;
		
		public static TakeDamage newInstance(Context c) {
			TakeDamage frag = new TakeDamage();
			return frag;
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parent = (Overview)
            	getFragmentManager().findFragmentByTag("Overview");
            // Read once when the dialog is created; the clear button reads both again.
            ongoing = parent.getOngoingDamage();
            currentConditions = parent.getConditions();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.playerdnd4e_overview_takedamage, container, false);

        	getDialog().setTitle("Take Damage");

        	listConditions = (ListView)v.findViewById(R.id.current_conditions);
        	newConditions = (Spinner)v.findViewById(R.id.spinner1);
        	newConditions.setOnItemSelectedListener(this);
        	
        	damageValue = (EditText)v.findViewById(R.id.damage_value);
        	onGoingValue = (EditText)v.findViewById(R.id.ongoing_value);
        	takeOnGoing = (CheckBox)v.findViewById(R.id.take_ongoing_value);
        	
        	Button b = (Button)v.findViewById(R.id.add_button);
        	b.setOnClickListener(this);
        	b = (Button)v.findViewById(R.id.clear_button);
        	b.setOnClickListener(this);
        	b = (Button)v.findViewById(R.id.done_button);
        	b.setOnClickListener(this);

        	populateFields();
        	
        	return v;
        }
        
        private void populateFields() {
        	// unappliedConditions holds the conditions not yet applied. The spinner's selected
        	// position indexes into it, so it must be rebuilt whenever currentConditions changes;
        	// the populateFields call after every click does that.
        	unappliedConditions = new ArrayList<String>();
        	// With Dazed and Prone set, for example, the spinner offers the other fourteen names.
        	for (int i=0; i <= conditions.length-1; i++) {
        		int match = 0;
        		Iterator<String> itr = currentConditions.iterator();
        		while(itr.hasNext()) {
        			String element = itr.next();
        			if (element.equals(conditions[i])) {
        				match++;
        			}
        		}
        		if (match == 0) {
        			unappliedConditions.add(conditions[i]);
        		}
        	}
	        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity().getBaseContext(),
			        R.layout.playerdnd4e_notes_row, currentConditions);
	        listConditions.setAdapter(aa);
        	
	        ArrayAdapter<String> aa1 = new ArrayAdapter<String>(getActivity().getBaseContext(),
					android.R.layout.simple_spinner_item, unappliedConditions);
	        aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
			newConditions.setAdapter(aa1);
			// A stored amount of 0 leaves the ongoing field as typed.
			if (ongoing > 0) {
				onGoingValue.setText(Integer.toString(ongoing));
			}
        }

        public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.add_button:
    			// The added name is removed from the spinner on the next populateFields, so the
    			// same condition cannot be added twice from one list. With every condition applied
    			// the spinner is empty and nothing is selected.
    			if (newConditions.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
    				currentConditions.add(unappliedConditions.get(newConditions.getSelectedItemPosition()));
    			}
    			break;
    		// Clear drops additions not yet saved by reloading the stored list and ongoing value;
    		// the typed damage stays.
    		case R.id.clear_button:
    			ongoing = parent.getOngoingDamage();
    			currentConditions = parent.getConditions();
    			break;

    		// Ongoing damage is taken first, when ticked, then the typed damage, each through
    		// takeDamage, which saves. Then the ongoing amount and the collected conditions are
    		// stored. With ongoing 5 ticked, damage 10 and 3 temporary HP, the first call uses up
    		// the 3 temporary HP and takes 2 HP, and the second takes 10 HP.
    		case R.id.done_button:
    			String damage_string = damageValue.getText().toString();
    			String onGoing_string = onGoingValue.getText().toString();
    			int damage = 0;
    			if (damage_string.length() > 0) {
    				damage = Integer.parseInt(damage_string);
    			}
    			if (onGoing_string.length() > 0) {
    				// A blank ongoing field keeps the value read from the database.
    				ongoing = Integer.parseInt(onGoing_string);
    			}
    			if (takeOnGoing.isChecked()) {
        			parent.takeDamage(ongoing);
    			}
    			parent.takeDamage(damage);
    			parent.setOngoingDamage(ongoing);
    			parent.setConditions(currentConditions);
    			parent.populateFields();
    			this.dismiss();
    			break;
    		default:
    			Log.i("PC","WTF?");
    			break;
			}
    		// Runs after every button, so the list and spinner follow currentConditions.
    		populateFields();
        }

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}


	}

}
