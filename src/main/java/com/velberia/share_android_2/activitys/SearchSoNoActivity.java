/*
 * Lists pile phone entries from one of two sources picked by two tabs, and filters them by name as
 * the user types. onCreate sets up the views and bottom menu, shows a progress dialog and starts a
 * YtPileLoadThread. Tapping a tab restyles both tabs, records the choice in skSelected, starts the
 * matching loader and clears the search text. The entry lists are held through AppConfig's static
 * accessors rather than in the activity; loadBoxes reads the Yt list only when AppConfig has none
 * yet. filterList rebuilds the adapter from whichever list skSelected points to, and both the text
 * watcher and the search button call it.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.share_android_2.backstage.customs.adapter.PilePhoneAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractMenuActivity;
import com.velberia.share_android_2.backstage.handlers.search.PileHandler;
import com.velberia.share_android_2.backstage.threads.search.SkPileLoadThread;
import com.velberia.share_android_2.backstage.threads.search.YtPileLoadThread;
import com.velberia.share_android_2.data.access.pile.PileDataReader;
import com.velberia.share_android_2.data.config.AppConfig;
import com.velberia.share_android_2.data.model.pile.PileEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SearchSoNoActivity extends AbstractMenuActivity {
	public EditText searchInput;
	public TextView skTab, ytTab;
	public Button searchButton;
	/**
	 * False by default, so the Yt list is the one filtered until the Sk tab is tapped.
	 */
	public boolean skSelected;
	public ListView resultList;
	public PilePhoneAdapter resultAdapter;

	public SkPileLoadThread skLoader;
	public YtPileLoadThread ytLoader;

	/**
	 * Created with the field, before onCreate starts any loader.
	 */
	public PileHandler boxHandler = new PileHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pile_phonenumber);
		initViews();
		setupBottomMenu(SEARCH_SO_NO_ACTIVITY);

		progressDialog.show(this);
		// stopped is reset to false before each loader starts. The tab branches in onClick do
		// the same.
		stopped = false;
		ytLoader = new YtPileLoadThread(this);
		ytLoader.start();
	}

	public void initViews() {
		skTab = (TextView) findViewById(R.id.tv_sk_pile_phone);
		ytTab = (TextView) findViewById(R.id.tv_yt_pile_phone);
		searchInput = (EditText) findViewById(R.id.et_pile_phone_search);
		searchButton = (Button) findViewById(R.id.bt_pile_phone_search);
		resultList = (ListView) findViewById(R.id.lv_pile_phone);

		skTab.setOnClickListener(this);
		ytTab.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(final Editable s) {
						// An empty box passes "" and filterList then keeps every entry, since
						// every name contains the empty string.
						if (s.length() == 0) {
								filterList("");
							} else {
								filterList(s.toString());
							}
					}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

					}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

					}
			});
	}

	public void loadBoxes() throws IOException, ParserConfigurationException,
			SAXException {
		// The read passes the stored login user id, the saved password run through des.decrypt,
		// the value 1, the SD card path and pile1.properties; the result is cached in AppConfig,
		// so later calls skip the read.
		if (AppConfig.getYtPiles() == null) {
			PileDataReader reader = new PileDataReader(
					SearchSoNoActivity.this);
			AppConfig.setYtPiles(reader.read(
					sharedPrefs.getString("loginUserId", ""),
					des.decrypt(sharedPrefs.getString("loginPassword", "")),
					1, activityPrefs.getString("SdcardFile", ""),
					"pile1.properties").getPiles());
		}
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first, before the tab and search ids are handled here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_sk_pile_phone:
				skSelected = true;
				ytTab.setBackgroundDrawable(null);
				skTab.setTextColor(getResources().getColor(R.color.white));
				skTab.setBackgroundColor(getResources().getColor(
									 R.color.titlebg));
				ytTab.setTextColor(getResources().getColor(R.color.black));
				ytTab.setBackgroundColor(getResources().getColor(R.color.white));
				// Each tap starts a fresh loader, even on the tab already selected; clearing the
				// text afterwards fires the watcher, which refilters with "" against whatever list
				// AppConfig holds at that moment.
				progressDialog.show(this);
				stopped = false;
				skLoader = new SkPileLoadThread(SearchSoNoActivity.this);
				skLoader.start();
				searchInput.setText("");
				break;
			case R.id.tv_yt_pile_phone:
				skSelected = false;
				skTab.setBackgroundDrawable(null);
				ytTab.setTextColor(getResources().getColor(R.color.white));
				ytTab.setBackgroundColor(getResources().getColor(
									 R.color.titlebg));
				skTab.setTextColor(getResources().getColor(R.color.black));
				skTab.setBackgroundColor(getResources().getColor(R.color.white));
				progressDialog.show(this);
				stopped = false;
				ytLoader = new YtPileLoadThread(SearchSoNoActivity.this);
				ytLoader.start();
				searchInput.setText("");
				break;
			case R.id.bt_pile_phone_search:
				filterList(searchInput.getText().toString());
				break;
			default:
				break;
		}
		// Requested for every click, including the search button and ids this class does not
		// handle.
		overridePendingTransition(R.anim.anim_in_righttoleft_alpha,
															R.anim.anim_out_righttoleft_alpha);
	}

	final void filterList(String text) {
		// null becomes "" so the contains test below never gets a null argument.
		if (text == null || text.length() == 0) {
				text = "";
		}
		List<PileEntry> temp = new ArrayList<PileEntry>();
		// With no list loaded yet the method returns without touching the adapter, so the previous
		// results stay on screen.
		if (skSelected) {
				if (AppConfig.getSkPiles() == null) {
						return;
					}
				for (PileEntry box : AppConfig.getSkPiles()) {
						// Case-sensitive substring match: with names "A12" and "B3", the text "1"
						// keeps only "A12".
						if (box.getName().contains(text)) {
								temp.add(box);
							}
					}
			} else {
				if (AppConfig.getYtPiles() == null) {
						return;
					}
				for (PileEntry box : AppConfig.getYtPiles()) {
						if (box.getName().contains(text)) {
								temp.add(box);
							}
					}
			}
		// A new adapter is built on each call instead of updating the old one.
		resultAdapter = new PilePhoneAdapter(this, temp);
		resultList.setAdapter(resultAdapter);
		resultAdapter.notifyDataSetChanged();
	}
}
