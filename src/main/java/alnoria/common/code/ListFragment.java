/*
 * Drives a dictionary word-list screen. It binds a list adapter, then either shows a search box
 * with optional voice input (dictionary types 0 and 1) or an edit toolbar with ok, edit and
 * delete-all buttons (any other type). SettingControl wires the views only once the host activity,
 * the data object and a view all exist; SetupListFragment and onCreateView supply these. Typing
 * starts a background lookup thread that hands its result back through the shared handler to
 * scroll the list. onPause and onResume save and restore the scroll position and search text in
 * per-type shared preferences.
 */
package alnoria.common.code;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import en.ha.alnoria.R;

public class ListFragment extends Fragment {

	/**
	 * Created in the constructor, so it is bound to the looper of the constructing thread; the
	 * lookup thread posts UpdateLookingUp through it.
	 */
	private Handler mHandler;
	/**
	 * Result of the latest lookup, written by the lookup thread and read by UpdateLookingUp when
	 * it scrolls.
	 */
	private int mItemPos = 0;
	/**
	 * While set, text changes start no new thread; they only replace sSearchingWord, which the
	 * running loop then picks up.
	 */
	private boolean bLookingUp = false;
	/**
	 * Decides which toolbar buttons are shown and whether DeleteAll acts; onResume resets it to
	 * false.
	 */
	public boolean mbEditMode = false;
	/**
	 * Set in onCreateView when some installed activity answers the speech recognition intent;
	 * otherwise the speak button is hidden.
	 */
	private boolean bCheckVoice = false;
	/**
	 * While true, the text watcher returns at once, so text set by UpdateEditBox with this flag
	 * starts no lookup.
	 */
	private boolean bTextUpdateByList = false;

	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Carries the first recognition result from onActivityResult to the delayed runnable that
	 * writes it into the box.
	 */
	private String VoiceResult = "";

	/**
	 * Latest search text: lowercased when it comes from the watcher, as given when it comes from
	 * UpdateEditBox; onPause saves it.
	 */
	private String sSearchingWord;
	private DictArrayAdapter mAdapter;
	public BisObject mBisObject;
	public DictActivity mDictActivity;
	public View RootView;
	
	private Runnable UpdateLookingUp;

	/**
	 * True for one second after the first delete-all press; a second press in that window deletes.
	 */
	private boolean bDeleteAllConfirming = false;

	public ListFragment() {
		mHandler = new Handler();
		// scrolls the list to the position found by the lookup thread
		UpdateLookingUp = new Runnable() {

			@Override
			public void run() {
				ListView lv = (ListView) getView().findViewById(
						Const.GetResource(R.drawable.abc_ic_clear_material));
				if (lv != null)
					lv.setSelection(mItemPos);
			}
		};
	}

	/**
	 * Can be called again later: missing references are taken from the host activity, and the
	 * adapter is created only if none exists yet.
	 */
	public void SettingControl() {
		if (mDictActivity == null)
			mDictActivity = (DictActivity) getActivity();

		if (mBisObject == null && mDictActivity != null)
			mBisObject = mDictActivity.mBisObject;

		if (mAdapter == null && mBisObject != null && mDictActivity != null) {
			String[] values = new String[1];
			// create the list adapter
			mAdapter = new DictArrayAdapter(mDictActivity.getBaseContext(),
					values, mBisObject, mDictActivity);
		}

		// Nothing is wired unless all three references and a view exist; in that case a later call
		// has to do the wiring.
		if (mAdapter != null && mDictActivity != null && mBisObject != null
				&& getView() != null) {
			ListView lv = (ListView) getView().findViewById(
					Const.GetResource(R.drawable.abc_ic_clear_material));
			if (lv != null) {
				lv.setAdapter(mAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the row position is passed on; the activity decides which entry it
						// refers to.
						if (mDictActivity != null)
							mDictActivity.showDetailForItem(position);
					}

				});
			}

			View vSearchingArea = getView()
					.findViewById(
							Const.GetResource(R.drawable.abc_btn_switch_to_on_mtrl_00001));
			View vState = getView().findViewById(
					Const.GetResource(R.drawable.abc_cab_background_top_material));

			// Types other than 0 and 1 get the edit toolbar and lose the search area; types 0 and
			// 1 get the search box and lose the state bar.
			if (mDictActivity.mDictType != 0
					&& mDictActivity.mDictType != 1) {
				if (vSearchingArea != null)
					vSearchingArea.setVisibility(View.GONE);
				if (vState != null)
					vState.setVisibility(View.VISIBLE);

				ImageButton okButton = (ImageButton) getView().findViewById(
						Const.GetResource(R.drawable.abc_ic_arrow_drop_right_black_24dp));
				if (okButton != null) {
					// Initial visibility matches ChangeEditMode: ok and delete-all appear only in
					// edit mode, the edit button only outside it.
					if (mbEditMode == false)
						okButton.setVisibility(View.GONE);
					else
						okButton.setVisibility(View.VISIBLE);

					okButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view1) {
							ChangeEditMode(false);
						}
					});
				}

				ImageButton editButton = (ImageButton) getView()
						.findViewById(
								Const.GetResource(R.drawable.abc_ic_ab_back_material));
				if (editButton != null) {
					if (mbEditMode == false)
						editButton.setVisibility(View.VISIBLE);
					else
						editButton.setVisibility(View.GONE);

					editButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ChangeEditMode(true);
						}
					});
				}

				ImageButton deleteAllButton = (ImageButton) getView()
						.findViewById(
								Const.GetResource(R.drawable.abc_control_background_material));
				if (deleteAllButton != null) {
					if (mbEditMode == false)
						deleteAllButton.setVisibility(View.GONE);
					else
						deleteAllButton.setVisibility(View.VISIBLE);

					deleteAllButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							DeleteAll();
						}
					});
				}
			} else {
				if (vState != null)
					vState.setVisibility(View.GONE);

				EditText searchingBox = (EditText) getView()
						.findViewById(
								Const.GetResource(R.drawable.abc_btn_switch_to_on_mtrl_00012));
				if (searchingBox != null) {
					// Makes the keyboard show a search action, which the editor action listener
					// below handles.
					searchingBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

					searchingBox.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (bTextUpdateByList == true)
								return;

							final String sSearchContent = s.toString()
									.toLowerCase();
							sSearchingWord = sSearchContent;

							// Example: typing "a" starts the thread; if "ab" arrives while it
							// runs, only sSearchingWord changes, and the loop then looks up "ab"
							// before posting the scroll.
							if (!bLookingUp) {
								new Thread() {
									public void run() {
										bLookingUp = true;
										String tmp = "";
										// look up again until the searched word stops changing
										while (tmp != sSearchingWord) {
											tmp = sSearchingWord;
											boolean[] bIsExist = new boolean[1];
											mItemPos = (int) mBisObject.lookUpWord(
													tmp, mDictActivity.mDictType, bIsExist);
										}
										bLookingUp = false;
										// The scroll is posted instead of run here because views
										// may only be touched from the UI thread.
										mHandler.post(UpdateLookingUp);
									}
								}.start();
							}
						}

						@Override
						public void afterTextChanged(Editable s) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}
					});

					searchingBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// The search key copies the raw, non-lowercased text into the
							// activity's msSelection and asks the activity to run SearchText;
							// empty text does nothing. Returning false leaves the key to default
							// handling as well.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								EditText searchingBox = (EditText) getView().findViewById(Const.GetResource(R.drawable.abc_btn_switch_to_on_mtrl_00012));
								if (searchingBox != null) {
									String sSearchingWord = searchingBox.getText().toString();
									if (sSearchingWord != null && sSearchingWord.length() > 0) {
										mDictActivity.msSelection = sSearchingWord;
										mDictActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mDictActivity.SearchText(mDictActivity.msSelection);
											}
										});
									}
								}
							}
							return false;
						}
					});
				}

				ImageButton speakButton = (ImageButton) getView().findViewById(
						Const.GetResource(R.drawable.abc_cab_background_internal_bg));
				if (speakButton != null)
					if (bCheckVoice) {
						speakButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										VoiceRecognise();
									}
								});
					} else {
						speakButton.setVisibility(View.GONE);
					}

				ImageButton removeButton = (ImageButton) getView()
						.findViewById(Const.GetResource(R.id.removeWord));
				if (removeButton != null)
					removeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The one-argument overload passes textUpdateByList true, so clearing
							// the box starts no lookup.
							UpdateEditBox("");

						}
					});
			}
		}
	}

	/**
	 * The result arrives in onActivityResult under request code 1234; the recognizer is asked to
	 * listen for at least 3000 ms.
	 */
	protected void VoiceRecognise() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		intent.putExtra(
				RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000L);
		VoiceResult = "";

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");

		this.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {

			List<String> textMatchList = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// take the best match
			VoiceResult = textMatchList.get(0);

			// Applied after 100 ms with textUpdateByList false, so the watcher treats the spoken
			// text like typing and starts a lookup.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					UpdateEditBox(VoiceResult, false);
				}
			}, 100);

		} else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
			showToastMessage("Audio Error");
		} else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
			showToastMessage("Client Error");
		} else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
			showToastMessage("Network Error");
		} else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
			showToastMessage("No Match");
		} else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
			showToastMessage("Server Error");
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	void showToastMessage(String s) {
	}

	/**
	 * Attaching the activity before the view is created lets onCreateView query the package
	 * manager for voice support.
	 */
	public void SetupListFragment(DictActivity dictActivity) {
		mDictActivity = dictActivity;
		mBisObject = dictActivity.mBisObject;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RootView = inflater.inflate(Const.GetResource(androidx.work.R.bool.enable_system_alarm_service_default), container, false);

		// Voice input is detected only if the activity was attached beforehand; otherwise
		// bCheckVoice stays false.
		if (mDictActivity != null) {
			PackageManager pm = mDictActivity.getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(
					new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() != 0) {
				bCheckVoice = true;
			}
		}

		// super.getView is still null at this point, so SettingControl finds its views through the
		// getView override's fallback to RootView.
		SettingControl();

		return RootView;
	}

	@Override
	public View getView() {
		// The fragment's own view is null until onCreateView returns; the fallback lets code run
		// during onCreateView find its views.
		View result = super.getView();
		if (result == null)
			result = RootView;
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the first visible row, its pixel offset and the search word in a preferences file
		// named "ListFrag" plus the type prefix, so each dictionary type keeps its own state;
		// commit writes synchronously.
		ListView lv = (ListView) getView().findViewById(
				Const.GetResource(R.drawable.abc_ic_clear_material));
		if (mDictActivity != null && lv != null) {
			int index = lv.getFirstVisiblePosition();
			View v = lv.getChildAt(0);
			// An empty list has no child, so the offset is saved as 0.
			int top = (v == null) ? 0 : v.getTop();
			SharedPreferences settings = mDictActivity.getSharedPreferences(
					"ListFrag" + mDictActivity.getTypePrefix(), 
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("Searching_Word", sSearchingWord);
			editor.putInt("Visible_Item", index);
			editor.putInt("Scroll_Top", top);
			editor.commit();
		}
	}

	@Override
	public void onResume() {
		Log.d("Resume checking", "ListFragment Start");
		super.onResume();
		Log.d("Resume checking", "ListFragment End");
		mbEditMode = false;

		ListView lv = (ListView) getView().findViewById(
				Const.GetResource(R.drawable.abc_ic_clear_material));
		if (mDictActivity != null && lv != null) {
			SharedPreferences settings = mDictActivity.getSharedPreferences(
					"ListFrag" + mDictActivity.getTypePrefix(), 
					Context.MODE_PRIVATE);
			// With nothing saved, both default to 0 and the list opens at its top.
			lv.setSelectionFromTop(
					settings.getInt("Visible_Item", 0),
					settings.getInt("Scroll_Top", 0));

			String wordSearched = settings.getString("Searching_Word", "");

			EditText searchingBox = (EditText) getView()
					.findViewById(
							Const.GetResource(R.drawable.abc_btn_switch_to_on_mtrl_00012));
			// setText also fires the watcher with bTextUpdateByList false, so the restored word
			// starts a lookup whose scroll is posted after this restore.
			if (searchingBox != null)
				searchingBox.setText(wordSearched);
		}
	}

	/**
	 * invalidateViews redraws the visible rows so that they pick up state that has changed, such
	 * as edit mode.
	 */
	public void RefreshIconsStatus() {
		ListView lv = (ListView) getView().findViewById(
				Const.GetResource(R.drawable.abc_ic_clear_material));
		if (lv != null)
			lv.invalidateViews();
	}

	/**
	 * Toggles the three toolbar buttons as one group, then redraws the rows so they reflect the
	 * new mode.
	 */
	public void ChangeEditMode(boolean mode) {
		mbEditMode = mode;

		ImageButton okButton = (ImageButton) getView().findViewById(
				Const.GetResource(R.drawable.abc_ic_arrow_drop_right_black_24dp));
		ImageButton deleteAllButton = (ImageButton) getView().findViewById(
				Const.GetResource(R.drawable.abc_control_background_material));
		ImageButton editButton = (ImageButton) getView().findViewById(
				Const.GetResource(R.drawable.abc_ic_ab_back_material));

		if (mbEditMode) {
			if (okButton != null)
				okButton.setVisibility(View.VISIBLE);
			if (deleteAllButton != null)
				deleteAllButton.setVisibility(View.VISIBLE);
			if (editButton != null)
				editButton.setVisibility(View.GONE);
		} else {
			if (okButton != null)
				okButton.setVisibility(View.GONE);
			if (deleteAllButton != null)
				deleteAllButton.setVisibility(View.GONE);
			if (editButton != null)
				editButton.setVisibility(View.VISIBLE);
		}
		RefreshIconsStatus();
	}

	protected void DeleteAll() {
		// Acts only in edit mode and only once the data object and activity are attached.
		if (mbEditMode == false || mBisObject == null || mDictActivity == null)
			return;

		// first press asks for confirmation, a second press within a second deletes
		if (bDeleteAllConfirming == false) {
			Toast.makeText(
					mDictActivity.getApplicationContext(),
					mDictActivity.getResources().getString(Const.GetResource(R.color.abc_primary_text_disable_only_material_dark)),
					700).show();

			bDeleteAllConfirming = true;

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					bDeleteAllConfirming = false;
				}
			}, 1000);
		} else {
			// The second press within the window deletes every entry of the current dictionary
			// type and asks the activity to refresh.
			mBisObject.DeleteAll(mDictActivity.mDictType);
			mDictActivity.RefreshFavoriteStatus();
		}
	}

	public void UpdateEditBox(String content, boolean textUpdateByList) {
		View v = getView();
		if (v == null)
			return;

		EditText searchingArea = (EditText) v.findViewById(Const.GetResource(R.drawable.abc_btn_switch_to_on_mtrl_00012));
		if (searchingArea != null) {

			// The flag is set only around setText, because the watcher runs synchronously inside
			// it; resetting it afterwards lets later typing start lookups again.
			bTextUpdateByList = textUpdateByList;

			searchingArea.setText(content);

			// Set after setText, so it keeps the content as given rather than the lowercased copy
			// the watcher may have stored.
			sSearchingWord = content;

			bTextUpdateByList = false;
		}
	}

	/**
	 * Defaults to treating the text as coming from the list, so no lookup is started.
	 */
	public void UpdateEditBox(String content) {
		UpdateEditBox(content, true);
	}
}
