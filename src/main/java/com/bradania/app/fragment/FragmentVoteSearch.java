/*
 * Shows a popup, sized to match its parent and anchored below a view of this fragment, where the
 * user finds a vote option by typing part of its title or its one-based position. The vote is read
 * as JSON from the "votekey" fragment argument with Gson. A match fills a Bundle and opens
 * VoteInformationActivity through ActivityUtils.to. onCreateView must inflate mView before
 * onActivityCreated finds the anchor, and onStart posts the popup display that onStop cancels and
 * dismisses.
 */
package com.bradania.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.VoteDetailsDao;
import com.bradania.app.fragment.ui.VoteInformationActivity;
import com.bradania.app.utils.ActivityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentVoteSearch extends Fragment{
	private View mView;
	private View viewsearch;
	private AutoCompleteTextView edtSearch;
	private View mPopView;
	private PopupWindow mPopupWindow;
	private Button btnSearch;
	private VoteDetailsDao voVote;
	private String key;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the field, so a later onCreateView on the same instance
		// returns it instead of inflating again.
		if(mView == null){
			mView = inflater.inflate(R.layout.vote_search, null);
		}
		key = this.getArguments().getString("votekey");
		return mView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView reads from mView, which onCreateView has already set by this callback.
		initView();
	}
	// The popup needs the anchor's window, which a first start does not have yet: it is shown
	// once the view is attached.
	private final Runnable show = new Runnable() {
		@Override
		public void run() {
			showPopwindow();
		}
	};
	@Override
	public void onStart() {
		super.onStart();
		viewsearch.post(show);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Shown again by onStart.
		viewsearch.removeCallbacks(show);
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private void initView(){
		viewsearch = mView.findViewById(R.id.view_seacrh);
	}
	private void showPopwindow(){
		// Only the first call builds the popup, parses the vote and attaches the listeners; later
		// calls just show the existing popup again.
		if(mPopupWindow == null){
			mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search, null);
			edtSearch = (AutoCompleteTextView) mPopView.findViewById(R.id.edtSearch);
			btnSearch = (Button) mPopView.findViewById(R.id.btnSearch);
			// The last argument makes the popup focusable, so the text field inside it can receive
			// keyboard input.
			mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
			// ADJUST_RESIZE lets the popup layout shrink when the keyboard opens, which keeps the
			// search button reachable.
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			//设置点外面可取消
			mPopupWindow.showAsDropDown(viewsearch);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			// The JSON is parsed only while the popup is being built, so every later search uses
			// this same VoteDetailsDao.
			voVote=new Gson().fromJson(this.getArguments().getString("votekey"), VoteDetailsDao.class);
			// A vote that did not load has no options to find.
			if (voVote == null) {
				voVote = new VoteDetailsDao();
			}
			// A tap on the popup's own background closes it.
			mPopView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					String txt = edtSearch.getText().toString();
					// Empty input only shows a toast and closes the popup. Any other text goes
					// either to the title search or to the number search.
					if(txt.isEmpty()){
						Toast.makeText(getActivity(), "您输入的结果为空", Toast.LENGTH_SHORT).show();
						mPopupWindow.dismiss();
					}else{
						// matches() requires the whole text to be digits, so "12" takes the number
						// branch while "A12" or "12a" searches titles.
						Pattern p = Pattern.compile("[0-9]*");
						 Matcher m = p.matcher(txt);
						 Bundle bundle = new Bundle();
						 if(m.matches() == false){
							 int i;
							 // The first option whose title contains the typed text as a
							 // case-sensitive substring wins. Its one-based position goes out as
							 // "votenum", so the third option sends "3".
							 for(i = 0; voVote.getItems() != null && i < voVote.getItems().size(); i++){
								 if(voVote.getItems().get(i).getTitle().contains(txt)){
									 bundle.putString("votetitle", voVote.getItems().get(i).getTitle());
									 bundle.putString("votedetail", voVote.getItems().get(i).getContent());
									 bundle.putInt("votecount", voVote.getItems().get(i).getCount());
									 bundle.putString("votenum", (i + 1) + "");
									 bundle.putString("voteimg", voVote.getItems().get(i).getIndexpic());
									 bundle.putString("isvoted", voVote.getIsvote());
									 // The vote key passed on comes from the hosting activity's
									 // "voteId" intent extra, not from this fragment's arguments.
									 bundle.putString("votekey", getActivity().getIntent().getStringExtra("voteId"));
									 bundle.putString("itemkey", voVote.getItems().get(i).getItemkey());
									 ActivityUtils.to(getActivity(), VoteInformationActivity.class, bundle);
									 break;
								 }
							 }
							 // i equals the list size only when the loop ended without a break,
							 // meaning no title matched; a vote without options matches none.
							 if(m.matches() == false && (voVote.getItems() == null || voVote.getItems().size() == i)){
									 Toast.makeText(getActivity(), "没有此选手", Toast.LENGTH_SHORT).show();
						 }
						}else{
							int num;
							try{
								num = Integer.parseInt(txt);
							}catch(NumberFormatException e){
								// too many digits for an int: treat as out of range
								num = Integer.MAX_VALUE;
							}
							if(voVote.getItems() != null){
								// Zero has no one-based slot. Numbers from 1 to the list size read
								// index num - 1, so with five options "5" reads index 4 and "6"
								// reaches the last toast, as does an overflowed MAX_VALUE.
								if(num == 0){
									 Toast.makeText(getActivity(), "没有此选手", Toast.LENGTH_SHORT).show();
								}else if(num <= voVote.getItems().size()){
									 bundle.putString("votetitle", voVote.getItems().get(num - 1).getTitle());
									 bundle.putString("votedetail", voVote.getItems().get(num - 1).getContent());
									 bundle.putInt("votecount", voVote.getItems().get(num - 1).getCount());
									 // Here "votenum" is the typed text, so "007" is passed as
									 // typed while index 6 is read; the title branch passes the
									 // same one-based number.
									 bundle.putString("votenum", txt);
									 bundle.putString("voteimg", voVote.getItems().get(num - 1).getIndexpic());
									 bundle.putString("isvoted", voVote.getIsvote());
									 bundle.putString("votekey", getActivity().getIntent().getStringExtra("voteId"));
									 bundle.putString("itemkey", voVote.getItems().get(num - 1).getItemkey());
									 ActivityUtils.to(getActivity(), VoteInformationActivity.class, bundle);
								}else{
									 Toast.makeText(getActivity(), "没有此选手", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			});
		}else{
			// The popup already built earlier is shown again under the same anchor.
			mPopupWindow.showAsDropDown(viewsearch);
		}
	}
	private void changeWindowAlpha(float windowAlpha) { 
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes(); 
		lp.alpha = windowAlpha; 
		getActivity().getWindow().setAttributes(lp); 
	}
	  //隐藏键盘
	   public  void hideKeyboard(){
	    // peekDecorView gives null while the window has no decor view yet, and then there is no
	    // keyboard to hide.
	    View view = getActivity().getWindow().peekDecorView();
	    if (view != null) {
	     InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
	       Context.INPUT_METHOD_SERVICE);
	     inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	   }
}
