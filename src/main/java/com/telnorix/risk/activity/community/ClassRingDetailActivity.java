/*
 * Shows one community post in detail from the launching Intent's extras and lets the user like it,
 * open its pictures, and post or reply to comments. Header fields come straight from the Bundle,
 * while comments arrive through the CommunityDetailInterface callbacks (initList, listMore,
 * commentSuccess, noMore, failed) driven by CommunityDetailPresenter. A pending reply target is
 * kept as a comment's list index in the reply box's tag, and a null tag means a top-level comment.
 * When the user leaves by the back key or defaultFinish, the current like state and the like and
 * comment counts are returned as the activity result.
 */
package com.telnorix.risk.activity.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.bravotix.android.common.view.ListViewForScrollView;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.CommentAdapter;
import com.telnorix.risk.model.CommentInfo;
import com.telnorix.risk.presenter.community.CommunityDetailInterface;
import com.telnorix.risk.presenter.community.CommunityDetailPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ClassRingDetailActivity extends BaseActivity implements CommunityDetailInterface {
	@ViewInject(R.id.listview_community_detail_comment)
	private ListViewForScrollView lv_showComments;

	@ViewInject(R.id.community_detail_name)
	private TextView publisher;

	@ViewInject(R.id.community_detail_type)
	private TextView publisherType;

	@ViewInject(R.id.community_detail_time)
	private TextView pubTime;

	@ViewInject(R.id.community_detail_photo)
	private CircleImageView pubPhoto;

	@ViewInject(R.id.community_detail_comment)
	private TextView comment;

	@ViewInject(R.id.community_detail_likecount)
	private TextView like;

	@ViewInject(R.id.community_detail_icon_like)
	private View likeIcon;

	@ViewInject(R.id.community_detail_content)
	private TextView content;

	@ViewInject(R.id.community_detail_image_1)
	private DynamicHeightImageView contentPic1;

	@ViewInject(R.id.community_detail_image_2)
	private DynamicHeightImageView contentPic2;

	@ViewInject(R.id.community_detail_image_3)
	private DynamicHeightImageView contentPic3;

	@ViewInject(R.id.community_scroll)
	private ScrollView scrollView;

	@ViewInject(R.id.community_detail_reply)
	private TableLayout tableLayout;

	@ViewInject(R.id.et_classring_replyComment)
	private EditText et_replayComment;

	@ViewInject(R.id.bt_sendComment)
	private Button bt_sendComment;

	private String[] pics;

	private DisplayImageOptions options;

	private CommentAdapter commentAdapter;
	private CommunityDetailPresenter presenter;
	/**
	 * When false the screen is read-only: the reply bar is hidden and the like and comment views
	 * are disabled. The same flag is handed to CommentAdapter.
	 */
	private Boolean state;
	private String id;
	/**
	 * Mirrors the like icon on screen. It is flipped as soon as the user taps, and the presenter's
	 * like() and likeCancel() callbacks do not change it.
	 */
	private boolean islike;
	private boolean isLastRow;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read first because init_classRingDetailValues fills every header view
		// from them.
		bundle = getIntent().getExtras();
		id = bundle.getString("id");
		state = bundle.getBoolean("state");
		setContentViewItem(R.layout.activity_classring_detail, bundle.getString("title"));
		showPage();
		// The adapter must exist before init_classRingDetailValues, which registers its
		// reply-button listener. The presenter is built last, and the scroll listener only reaches
		// it later, when a touch arrives.
		commentAdapter = new CommentAdapter(this, state);
		initOptions();
		init_classRingDetailValues();
		presenter = new CommunityDetailPresenter(this, UserInfo.getPkey(this), id, bundle.getInt("type"));
	}

	private void initOptions() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic).showImageForEmptyUri(R.drawable.pic).showImageOnFail(R.drawable.pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	private void init_classRingDetailValues() {
		// The default avatar depends on sex: "2" picks nv, and any other value, including null,
		// keeps nan. It serves as the placeholder while loading, for an empty URI and on failure.
		int defaultPhoto = R.drawable.nan;
		if (StringUtils.isEquals("2", bundle.getString("sex"))) {
			defaultPhoto = R.drawable.nv;
		}
		if (bundle.getString("photo") != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultPhoto).showImageForEmptyUri(defaultPhoto).showImageOnFail(defaultPhoto).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(bundle.getString("photo"), pubPhoto, options);
		} else {
			pubPhoto.setImageResource(defaultPhoto);
		}
		publisher.setText(StringUtils.nullStrToEmpty(bundle.getString("name")));
		if (StringUtils.isEquals("1", bundle.getString("pubtype"))) {
			publisherType.setBackgroundResource(R.drawable.role_teacher);
			publisherType.setText("老师");
		} else {
			publisherType.setBackgroundResource(R.drawable.role_parent);
			publisherType.setText("家长");
		}
		pubTime.setText(StringUtils.nullStrToEmpty(bundle.getString("time")));
		content.setText(bundle.getString("content"));
		comment.setText(bundle.getString("comment"));
		like.setText(bundle.getString("like"));
		islike = bundle.getBoolean("islike");
		if (islike) {
			likeIcon.setBackgroundResource(R.drawable.ico_praise_on);
		} else {
			likeIcon.setBackgroundResource(R.drawable.ico_praise);
		}
		pics = bundle.getStringArray("pic");
		contentPic1.setHeightRatio(1);
		contentPic2.setHeightRatio(1);
		contentPic3.setHeightRatio(1);
		// Picture slots are filled in order. Each non-null URL among the first three takes the
		// next free view, so pics = {a, null, b} loads a into slot 1 and b into slot 2, leaving
		// slot 3 free.
		ArrayList<DynamicHeightImageView> viewList = new ArrayList<DynamicHeightImageView>();
		viewList.add(contentPic1);
		viewList.add(contentPic2);
		viewList.add(contentPic3);
		if (pics != null) {
			if (pics.length > 0) {
				for (int i = 0; i < pics.length && i <= 2; i++) {
					if (pics[i] != null) {
						DynamicHeightImageView view = viewList.remove(0);
						ImageLoader.getInstance().displayImage(pics[i], view, options);
					}
				}
			}
		}
		// Any slot that received no URL is set to GONE so it takes no space.
		if (viewList.size() != 0) {
			for (int i = 0; i < viewList.size(); i++) {
				viewList.get(i).setVisibility(View.GONE);
			}
			viewList.clear();
		}
		// The comment list consumes move events so that dragging does not act on the list itself.
		// Other events still reach it, so row clicks keep working.
		lv_showComments.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE ? true : false;
			}
		});
		// A reply button on a comment row makes that row's index the reply target.
		commentAdapter.setBtnClickListener(new CommentAdapter.BtnClickListener() {

			@Override
			public void click(int i) {
				setEdittextHint(i);
			}
		});
		if (!state) {
			tableLayout.setVisibility(View.GONE);
			findViewById(R.id.community_detail_like).setEnabled(false);
			comment.setEnabled(false);
		}
		// Paging trigger. On each move, if the viewport bottom meets the content height (for
		// example scrollY 600 + height 800 == 1400) and the adapter holds fewer rows than the
		// presenter's total, the next page is requested. Returning false leaves scrolling to the
		// ScrollView.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					int scrollY = view.getScrollY();
					int height = view.getHeight();
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
					if (scrollY + height == scrollViewMeasuredHeight) {
						if (commentAdapter.getCount() < presenter.getDataCount()) {
							presenter.getMore();
						}
					}

					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * One handler serves the seven views bound by the annotation. Each of the three image slots
	 * opens the album at its own fixed index.
	 */
	@OnClick({ R.id.loadmore_button, R.id.community_detail_like, R.id.bt_sendComment, R.id.community_detail_comment, R.id.community_detail_image_1, R.id.community_detail_image_2, R.id.community_detail_image_3 })
	public void ClassRingOnClick(View v) {
		switch (v.getId()) {
		case R.id.community_detail_image_1:
			openAlbum(0);
			break;
		case R.id.community_detail_image_2:
			openAlbum(1);
			break;
		case R.id.community_detail_image_3:
			openAlbum(2);
			break;
		case R.id.community_detail_comment:
			// Tapping the comment count drops a pending reply target and clears the typed text. If
			// no reply target is set, it does nothing.
			if (et_replayComment.getTag() != null) {
				et_replayComment.setHint(R.string.classring_wantYouReplay);
				et_replayComment.setTag(null);
				et_replayComment.setText("");

			}
			break;
		case R.id.community_detail_like:
			// The like toggle updates the icon and the count from the displayed text at once, so
			// "5" becomes "6" on like and "4" on cancel.
			if (islike) {
				presenter.cancelLike();
				islike = false;
				likeIcon.setBackgroundResource(R.drawable.ico_praise);
				like.setText((StringUtils.toInt(like.getText()) - 1) + "");
			} else {
				presenter.like();
				islike = true;
				likeIcon.setBackgroundResource(R.drawable.ico_praise_on);
				like.setText((StringUtils.toInt(like.getText()) + 1) + "");
			}
			break;
		case R.id.bt_sendComment:
			// Blank input only shows a toast. With a reply target, the target row's comment id and
			// commenter id are sent. Without one, empty strings mark a top-level comment.
			if (StringUtils.isBlank(et_replayComment.getText().toString())) {
				showToast("请输入内容");
			} else {
				if (et_replayComment.getTag() != null) {
					presenter.comment(et_replayComment.getText().toString(), commentAdapter.getItem(StringUtils.toInt(et_replayComment.getTag())).getCommentId(), commentAdapter.getItem(StringUtils.toInt(et_replayComment.getTag())).getCommentPersonId());

				} else {
					presenter.comment(et_replayComment.getText().toString(), "", "");
				}

			}
			break;

		default:
			break;
		}

	}

	private void openAlbum(int positon) {
		// The album receives the whole pics array together with the tapped slot index.
		Bundle bundle = new Bundle();
		bundle.putStringArray("pic", pics);
		bundle.putInt("position", positon);
		openActivity(MyAlbumActivity.class, bundle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down outside the focused EditText or Button, the keyboard is hidden. If
		// the reply box is empty, the reply target is also dropped and the default hint restored,
		// but typed text keeps its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {
				SystemUtils.hideKeyBoard(this);
				if (StringUtils.isBlank(et_replayComment.getText().toString())) {
					et_replayComment.setHint(R.string.classring_wantYouReplay);
					et_replayComment.setTag(null);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText or Button and the touch falls
		// outside its window rectangle. Because the comparisons are strict, a touch exactly on an
		// edge counts as outside.
		boolean hide = false;
		if (v != null && (v instanceof EditText || v instanceof Button)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
				hide = true;
			}
		}
		return hide;
	}

	/**
	 * 设置编辑框
	 */
	private void setEdittextHint(int i) {
		// Focus is forced and the soft keyboard shown so the user can type the reply at once.
		et_replayComment.setFocusable(true);
		et_replayComment.setFocusableInTouchMode(true);
		et_replayComment.requestFocus();
		et_replayComment.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_replayComment, InputMethodManager.SHOW_FORCED);
		String currentName = commentAdapter.getItem(i).getCommentPersonName();
		// The index stored here is what bt_sendComment later resolves back to the target comment's
		// ids.
		et_replayComment.setTag(i);
		et_replayComment.setHint("回复 " + currentName);
	}

	@Override
	public void initList(List<CommentInfo> commentList) {
		// Replaces the whole list, reattaches the adapter, shows the presenter's total as the
		// comment count and scrolls back to the top.
		commentAdapter.setList(commentList);
		lv_showComments.setAdapter(commentAdapter);
		comment.setText(presenter.getDataCount() + "");
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void listMore(List<CommentInfo> commentList) {
		// Appends one further page to the rows already shown.
		commentAdapter.addList(commentList);
	}

	@Override
	public void like() {
	}

	@Override
	public void likeCancel() {

	}

	@Override
	public void failed() {
		showToast("请检查网络");
	}

	@Override
	public void commentSuccess() {
		// Clears the input and reply target, then asks the presenter to reload the list from the
		// start.
		et_replayComment.setText("");
		et_replayComment.setTag(null);
		presenter.getList();
	}

	@Override
	public void noMore() {
		showToast("已经到最后一页了");
	}

	@Override
	protected void defaultFinish() {
		// The result must be set before the base class finishes the activity.
		makeResult();
		super.defaultFinish();
	}

	private void makeResult() {
		// Returns the post id, the like state, and the like and comment counts as displayed, with
		// RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("isLike", islike);
		intent.putExtra("count", like.getText().toString());
		intent.putExtra("comment", comment.getText().toString());
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key records the result and then falls through to the default handling. Every
		// other key passes straight through.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			makeResult();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
