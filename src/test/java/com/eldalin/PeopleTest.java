/*
 * Exercises the "my" tab, user pages, follows and groups, fans, likes and comments against the
 * test server. Data is seeded through server endpoints with post and multipart (wrapped by
 * sendWork, follow and group) or by editing server records directly; then the app is launched.
 * Tests read lists through the helpers at the bottom: list unwraps PullToRefreshListView, items
 * counts data rows without headers and footers, and row maps a data index to the visible child.
 * itemClick, check and tapEmpty click while holding the server's lock. numbers reads my_info.php
 * directly, so counters can be checked without the UI, and paging is tested by selecting the last
 * row and waiting for items to grow.
 */
package com.eldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZanBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.dao.GroupDao;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;


/** 人：我的页、个人主页、关注和分组、粉丝、收到的赞和评论 */
public class PeopleTest extends EldaLinTestBase {

	/** 我的页：my_info.php 的总数和新消息角标，各行打开对应的页面 */
	@Test
	public void myTabShowsTotalsAndBadges() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		String work = sendWork(me, "我的画");
		follow(b, me, "0");
		post("up_articl.php", "up_user_id", id(b), "articl_id", work, "user_id", id(me));
		post("sent_comment.php", "cmt_user_id", id(b), "articl_id", work, "content", "真好");
		MainPageActivity main = StartTest.launch();
		// The badge reads 3, made up of 1 comment, 1 like and 1 new fan for me.
		assertTrue(main.findViewById(R.id.txtNewNum).isShown());
		assertEquals("3", text(main.findViewById(android.R.id.content), R.id.txtNewNum));
		Activity my = myTab(main);
		View v = my.getWindow().getDecorView();
		settle();
		assertEquals("0", text(v, R.id.txtGuanzhuNum));
		assertEquals("1", text(v, R.id.txtFansNum));
		assertEquals("1", text(v, R.id.txtZanNum));
		assertEquals("1", text(v, R.id.txtCommentNewNum));
		assertEquals("1", text(v, R.id.txtWhozanNewNum));
		assertEquals("1", text(v, R.id.txtMyFnasNewNum));

		// rows and screens are parallel arrays: each row id has to start the class at the same
		// index, always with me's userId. Pairs such as layoutWhozan and layoutZan open the same
		// class.
		int[] rows = { R.id.txtInfo, R.id.layoutMyFabu, R.id.layoutComment, R.id.layoutWhozan, R.id.layoutZan,
				R.id.layoutMyGuanzhu, R.id.layoutGuanzhu, R.id.layoutMyFnas, R.id.layoutFans };
		Class<?>[] screens = { PersonalInfoActivity.class, UserInfoActivity.class, MyCommentActivity.class,
				MyZanActivity.class, MyZanActivity.class, MyGuanZhuActivity.class, MyGuanZhuActivity.class,
				MyFansActivity.class, MyFansActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(v.findViewById(rows[i]));
			Intent next = nextStarted(my);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(me.user_id, next.getIntExtra("userId", 0));
		}
		// 点过“我的评论”和“谁赞过我”，它们的角标没了
		assertFalse(v.findViewById(R.id.txtCommentNewNum).isShown());
		assertFalse(v.findViewById(R.id.txtWhozanNewNum).isShown());
	}

	/** 自己的主页：头部来自 personal_page.php，作品和转发分页，可以删除 */
	@Test
	public void ownPageListsPagesAndDeletes() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		String other = sendWork(b, "小红的画");
		// Five works plus one share of 小红's work make six items. The first page holds five, newest
		// first, so the share leads and 画1 waits for page two.
		for (int i = 1; i <= 5; i++) {
			sendWork(me, "画" + i);
		}
		post("share.php", "user_id", id(me), "articl_id", other, "content", "转给大家");
		follow(b, me, "0");
		MainPageActivity main = StartTest.launch();
		Activity my = myTab(main);
		click(my.findViewById(R.id.layoutMyFabu));
		UserInfoActivity page = setup(UserInfoActivity.class, nextStarted(my));
		ListView lv = list(page, R.id.lvUserZuopin);
		waitFor(() -> items(lv) == 5);
		assertEquals("我的主页", text(page.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals("1", text(lv, R.id.txtFansNum));
		assertEquals("0", text(lv, R.id.txtGuanzhuNum));
		assertFalse(lv.findViewById(R.id.btnGuanzhu).isShown());
		// The first data item is the share, identified by its share_content.
		assertEquals("转给大家", ((ZuoPinBean) lv.getItemAtPosition(lv.getHeaderViewsCount())).share_content);
		// 滑到底，第二页只有最早的一个作品
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> items(lv) == 6);
		// Index header + 5 is the sixth data item, the earliest work 画1, which came with page two.
		assertEquals("画1", ((ZuoPinBean) lv.getItemAtPosition(lv.getHeaderViewsCount() + 5)).content);

		// 删除转发和一个作品
		lv.setSelection(0);
		// row returns null while row 0 is scrolled off, so this waits for it to be laid out again
		// after scrolling back.
		waitFor(() -> row(lv, 0) != null);
		click(row(lv, 0).findViewById(R.id.imgDelZuopin));
		// dialogButton3 in the delete popup confirms. The first delete removes the share, which
		// leaves server.forwards empty.
		click(popup().getContentView().findViewById(R.id.dialogButton3));
		waitFor(() -> items(lv) == 5);
		assertTrue(server.forwards.isEmpty());
		click(row(lv, 0).findViewById(R.id.imgDelZuopin));
		click(popup().getContentView().findViewById(R.id.dialogButton3));
		waitFor(() -> items(lv) == 4);
		// The works left on the server are 小红's plus 画1 to 画4, which makes 5, and 画4 now heads the
		// list.
		assertEquals(5, server.works.size());
		assertEquals("画4", ((ZuoPinBean) lv.getItemAtPosition(lv.getHeaderViewsCount())).content);
	}

	/** 在别人的主页关注：先新建分组，选分组关注，再取消关注；粉丝数跟着变 */
	@Test
	public void followIntoNewGroupAndUnfollow() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		// teacher 1 makes the imgMingshi mark show on her page.
		server.user(b.user_id).teacher = 1;
		sendWork(b, "小红的画");
		// 小红 follows me, so on her page she has 0 fans and follows 1.
		follow(b, me, "0");
		MainPageActivity main = StartTest.launch();
		Activity my = myTab(main);
		// 从我的粉丝点头像进她的主页
		click(my.findViewById(R.id.layoutMyFnas));
		MyFansActivity fans = setup(MyFansActivity.class, nextStarted(my));
		ListView lvFans = list(fans, R.id.lvMyFans);
		waitFor(() -> items(lvFans) == 1 && row(lvFans, 0) != null);
		click(row(lvFans, 0).findViewById(R.id.imgHead));
		Intent pageIntent = nextStarted(fans);
		UserInfoActivity page = setup(UserInfoActivity.class, pageIntent);
		ListView lv = list(page, R.id.lvUserZuopin);
		waitFor(() -> items(lv) == 1);
		assertEquals("小红", text(page.getWindow().getDecorView(), R.id.txtTitle));
		assertTrue(lv.findViewById(R.id.imgMingshi).isShown());
		assertEquals("0", text(lv, R.id.txtFansNum));
		assertEquals("1", text(lv, R.id.txtGuanzhuNum));
		assertEquals("关注", text(lv, R.id.btnGuanzhu));

		// 还没有分组：+ 新建分组 打开编辑分组，新建“同学”并保存
		click(lv.findViewById(R.id.btnGuanzhu));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(0, ((RadioGroup) dialog.findViewById(R.id.rgGroupContent)).getChildCount());
		assertEquals("+ 新建分组", ((TextView) dialog.findViewById(R.id.button1)).getText().toString());
		click(dialog.findViewById(R.id.button1));
		ModifGroupActivity groups = setup(ModifGroupActivity.class, nextStarted(page));
		settle();
		// layoutFooter adds a group through a name dialog, and txtRight saves and finishes the
		// editor. The new group's id is then read from server.groups.
		click(groups.findViewById(R.id.layoutFooter));
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.editText)).setText("同学");
		click(name.findViewById(R.id.button1));
		click(groups.findViewById(R.id.txtRight));
		waitFor(groups::isFinishing);
		int group = server.groups.get(0).focus_group_id;

		// 选“同学”关注
		click(lv.findViewById(R.id.btnGuanzhu));
		RadioGroup rg = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rgGroupContent);
		assertEquals("同学", ((RadioButton) rg.getChildAt(0)).getText().toString());
		// Checking the radio button is itself the follow action; no further confirm is clicked.
		check(rg.getChildAt(0));
		waitFor(() -> "取消关注".equals(text(lv, R.id.btnGuanzhu)));
		// The follow record stores the chosen group's id.
		assertEquals(group, server.follow(me.user_id, b.user_id).focus_group_id);
		// 再打开她的主页：粉丝数 1
		UserInfoActivity again = setup(UserInfoActivity.class, pageIntent);
		// A fresh page built from the same intent reloads the fan count from the server.
		ListView lv2 = list(again, R.id.lvUserZuopin);
		waitFor(() -> "1".equals(text(lv2, R.id.txtFansNum)));
		assertEquals("取消关注", text(lv2, R.id.btnGuanzhu));

		// 取消关注不再选分组
		click(lv2.findViewById(R.id.btnGuanzhu));
		waitFor(() -> "关注".equals(text(lv2, R.id.btnGuanzhu)));
		// Unfollowing deletes the follow record, so server.follow returns null.
		assertEquals(null, server.follow(me.user_id, b.user_id));
		UserInfoActivity third = setup(UserInfoActivity.class, pageIntent);
		ListView lv3 = list(third, R.id.lvUserZuopin);
		settle();
		assertEquals("0", text(lv3, R.id.txtFansNum));
	}

	/** 我的关注：分页，标题弹框按分组筛选，修改分组，取消关注 */
	@Test
	public void myFollowsFilterMoveAndUnfollow() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		String family = group(me, "家人"), mates = group(me, "同学");
		// 19 users followed without a group, plus 小红 in 家人 and 小刚 ungrouped, make 21 follows. Page
		// one therefore holds 20, and scrolling loads the 21st.
		for (int i = 1; i <= 19; i++) {
			// Pads single digits: i 5 gives 13900000005 and i 12 gives 13900000012.
			follow(me, registerUser("139000000" + (i < 10 ? "0" : "") + i, "123456", "用户" + i), "0");
		}
		UserBean b = registerUser("13800000002", "123456", "小红");
		UserBean c = registerUser("13800000003", "123456", "小刚");
		follow(me, b, family);
		follow(me, c, "0");
		MainPageActivity main = StartTest.launch();
		// Waits until the main page's local group table holds both groups before the follow list
		// is opened.
		waitFor(() -> new GroupDao().getGroupList(main).size() == 2);
		Activity my = myTab(main);
		click(my.findViewById(R.id.layoutGuanzhu));
		MyGuanZhuActivity follows = setup(MyGuanZhuActivity.class, nextStarted(my));
		ListView lv = list(follows, R.id.lvMyGuanzhu);
		waitFor(() -> items(lv) == 20);
		// Newest follow first: 小刚 shows 未分组 and 小红 shows 家人.
		assertEquals("未分组", text(row(lv, 0), R.id.txtGroup));
		assertEquals("家人", text(row(lv, 1), R.id.txtGroup));
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> items(lv) == 21);

		// 标题弹框：所有关注和两个分组；选“家人”只剩小红
		click(follows.findViewById(R.id.txtTitle));
		View pop = popup().getContentView();
		assertEquals("所有关注", text(pop, R.id.popupAll));
		// The group rows are children of layoutCustom in creation order, 家人 then 同学.
		LinearLayout rows = (LinearLayout) pop.findViewById(R.id.layoutCustom);
		assertEquals("家人", text(rows.getChildAt(0), R.id.textView));
		click(rows.getChildAt(0).findViewById(R.id.textView));
		waitFor(() -> items(lv) == 1);
		assertEquals("小红", text(row(lv, 0), R.id.txtName));
		click(follows.findViewById(R.id.txtTitle));
		click(popup().getContentView().findViewById(R.id.popupAll));
		// Choosing 所有关注 reloads from page one, so 20 rows show again.
		waitFor(() -> items(lv) == 20);

		// 把小刚移到“同学”，行里显示新分组
		lv.setSelection(0);
		waitFor(() -> row(lv, 0) != null);
		click(row(lv, 0).findViewById(R.id.btnModifGroup));
		RadioGroup rg = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rgGroupContent);
		// The group dialog lists the groups in the same order, so index 1 is 同学.
		assertEquals("同学", ((RadioButton) rg.getChildAt(1)).getText().toString());
		check(rg.getChildAt(1));
		waitFor(() -> "同学".equals(text(row(lv, 0), R.id.txtGroup)));
		// focus_group_id is held as a number on the server, so it is compared as a string with the
		// id that group() returned.
		assertEquals(mates, String.valueOf(server.follow(me.user_id, c.user_id).focus_group_id));

		// 取消关注：行没了，服务器上也没了
		click(row(lv, 0).findViewById(R.id.btnGuanzhu));
		// The row disappears: 20 minus 1 leaves 19, and 小红 moves up to row 0.
		waitFor(() -> items(lv) == 19 && "小红".equals(text(row(lv, 0), R.id.txtName)));
		assertEquals(null, server.follow(me.user_id, c.user_id));
	}

	/** 我的粉丝：列出粉丝和所在城市，打开即标记新粉丝已看，可以移除粉丝 */
	@Test
	public void myFansListMarkSeenAndRemove() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		UserBean c = registerUser("13800000003", "123456", "小刚");
		follow(b, me, "0");
		follow(c, me, "0");
		MainPageActivity main = StartTest.launch();
		Activity my = myTab(main);
		// Two new fans make the fans badge read 2.
		waitFor(() -> "2".equals(text(my.getWindow().getDecorView(), R.id.txtMyFnasNewNum)));
		// “我的发布”不动新粉丝的角标，点“我的粉丝”才清掉它
		click(my.findViewById(R.id.layoutMyFabu));
		nextStarted(my);
		assertTrue(my.findViewById(R.id.txtMyFnasNewNum).isShown());
		click(my.findViewById(R.id.layoutMyFnas));
		// The badge hides as soon as the row is clicked, before the fans screen is even set up.
		assertFalse(my.findViewById(R.id.txtMyFnasNewNum).isShown());
		MyFansActivity fans = setup(MyFansActivity.class, nextStarted(my));
		ListView lv = list(fans, R.id.lvMyFans);
		waitFor(() -> items(lv) == 2);
		settle();
		// Newest fan first, so 小刚 is on top.
		assertEquals("小刚", text(row(lv, 0), R.id.txtName));
		assertEquals("北京", text(row(lv, 0), R.id.txtCity));
		assertEquals("移除粉丝", text(row(lv, 0), R.id.btnGuanzhu));
		assertFalse(row(lv, 0).findViewById(R.id.btnModifGroup).isShown());
		// Opening the list zeroes new_focus_num, and the server's focusr_id now holds 小刚's
		// focus_id, the newest fan seen.
		assertEquals(0, numbers(me).get("new_focus_num").getAsInt());
		assertEquals(server.follow(c.user_id, me.user_id).focus_id, server.user(me.user_id).focusr_id);

		// Row 1 is 小红. Her follow is removed, and the fan total drops to 1.
		click(row(lv, 1).findViewById(R.id.btnGuanzhu));
		waitFor(() -> items(lv) == 1);
		assertEquals(null, server.follow(b.user_id, me.user_id));
		assertEquals(1, numbers(me).get("all_fans_num").getAsInt());
	}

	/** 谁赞过我：作品和评论的赞按 up_id/up_cmt_id 分页，打开即标记已看，行打开作品或用户 */
	@Test
	public void whoLikedMePagesAndOpens() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		String work = sendWork(me, "我的画");
		// Ten comments by me on my own work give ten comments to like; being my own, they do not
		// count as new comments.
		String[] cmts = new String[10];
		for (int i = 0; i < 10; i++) {
			cmts[i] = post("sent_comment.php", "cmt_user_id", id(me), "articl_id", work, "content", "评论" + i)
					.getAsJsonObject("result").get("comment_id").getAsString();
		}
		// 赞的顺序：评论0-8，作品，评论9；第一页是最新的十个
		for (int i = 0; i < 10; i++) {
			// Posting the work like inside the loop, just before the last comment like, makes it
			// the second newest, so it lands on row 1.
			if (i == 9) {
				post("up_articl.php", "up_user_id", id(b), "articl_id", work, "user_id", id(me));
			}
			post("up_comment.php", "up_user_id", id(b), "comment_id", cmts[i], "cmt_user_id", id(me));
		}
		MainPageActivity main = StartTest.launch();
		Activity my = myTab(main);
		click(my.findViewById(R.id.layoutWhozan));
		MyZanActivity zan = setup(MyZanActivity.class, nextStarted(my));
		ListView lv = list(zan, R.id.lvMyZan);
		// The first page holds 10, newest first: 评论9, the work, then 评论8 down to 评论1. 评论0 arrives
		// with page two at data index 10.
		waitFor(() -> items(lv) == 10);
		settle();
		// Opening the list resets new_up_num on the server.
		assertEquals(0, numbers(me).get("new_up_num").getAsInt());
		assertEquals("赞了我评论的：", text(row(lv, 0), R.id.txtBeZanName));
		assertEquals("评论9", text(row(lv, 0), R.id.txtBeZanContent));
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> items(lv) == 11);
		assertEquals("评论0", ((ZanBean) lv.getItemAtPosition(lv.getHeaderViewsCount() + 10)).cmt_content);

		// 作品的赞打开作品，评论的赞只提示；头像打开点赞的人
		lv.setSelection(0);
		waitFor(() -> row(lv, 1) != null);
		assertEquals("赞了我发布的：", text(row(lv, 1), R.id.txtBeZanName));
		// Row 1 is the work like and opens ZuoPinInfoActivity with the work's id; row 0 is a
		// comment like and only shows a toast.
		itemClick(lv, 1);
		Intent detail = nextStarted(zan);
		assertEquals(ZuoPinInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(work, String.valueOf(detail.getIntExtra("zuopinId", 0)));
		itemClick(lv, 0);
		assertEquals("评论的赞不可以查看哦！", latestToast());
		// The head icon opens 小红, the one who liked.
		click(row(lv, 0).findViewById(R.id.imgHead));
		Intent user = nextStarted(zan);
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(b.user_id, user.getIntExtra("userId", 0));
	}

	/** 我的评论：收到的和发出的分页列出，回复打开作品并带上评论人，删除，打开即标记已看 */
	@Test
	public void myCommentsReplyAndDelete() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		String work = sendWork(me, "我的画"), hers = sendWork(b, "小红的画");
		// 21 received comments: page one shows 好看20 down to 好看1, and 好看0 comes with page two.
		for (int i = 0; i < 21; i++) {
			post("sent_comment.php", "cmt_user_id", id(b), "articl_id", work, "content", "好看" + i);
		}
		post("sent_comment.php", "cmt_user_id", id(me), "articl_id", hers, "content", "谢谢");
		MainPageActivity main = StartTest.launch();
		Activity my = myTab(main);
		click(my.findViewById(R.id.layoutComment));
		MyCommentActivity page = setup(MyCommentActivity.class, nextStarted(my));
		ListView received = list(page, R.id.lvMyReceiveComment);
		waitFor(() -> items(received) == 20);
		settle();
		assertEquals(0, numbers(me).get("new_commnet_num").getAsInt());
		assertEquals("好看20", text(row(received, 0), R.id.txtContent));
		received.setSelection(received.getCount() - 1);
		waitFor(() -> items(received) == 21);

		// 回复：打开作品详情，带着评论人
		received.setSelection(0);
		waitFor(() -> row(received, 0) != null);
		// Clicking a received row opens a popup in which dialogButton1 replies and dialogButton2
		// deletes.
		itemClick(received, 0);
		click(popup().getContentView().findViewById(R.id.dialogButton1));
		Intent reply = nextStarted(page);
		assertEquals(ZuoPinInfoActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(work, String.valueOf(reply.getIntExtra("zuopinId", 0)));
		// flag 3 together with cmted_user_id and cmted_name carries the commenter into the work
		// page.
		assertEquals(3, reply.getIntExtra("flag", 0));
		assertEquals(b.user_id, reply.getIntExtra("cmted_user_id", 0));
		assertEquals("小红", reply.getStringExtra("cmted_name"));
		// 删除收到的评论
		itemClick(received, 0);
		click(popup().getContentView().findViewById(R.id.dialogButton2));
		waitFor(() -> items(received) == 20);
		// 22 comments minus the deleted 好看20 leaves 21 on the server; 20 rows remain, and 好看19 is
		// on top.
		assertEquals(21, server.comments.size());
		assertEquals("好看19", text(row(received, 0), R.id.txtContent));

		// 发出的评论
		check(page.findViewById(R.id.rbSendComment));
		// The sent tab lists only 谢谢.
		ListView sent = list(page, R.id.lvMySendComment);
		waitFor(() -> items(sent) == 1 && row(sent, 0) != null);
		assertEquals("谢谢", text(row(sent, 0), R.id.txtContent));
		itemClick(sent, 0);
		click(popup().getContentView().findViewById(R.id.dialogButton2));
		waitFor(() -> items(sent) == 0);
		// Deleting it leaves 20 comments on the server.
		assertEquals(20, server.comments.size());
	}

	/** 粉丝和评论的行换给没有头像、作品图的一项时，上一项的图还在下载也不会显示到这行上 */
	@Test
	public void recycledRowsGetNoPictureOfTheLastItem() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		UserBean c = registerUser("13800000003", "123456", "小刚");
		UserBean d = registerUser("13800000004", "123456", "小美");
		// 小刚 and 小美 get pictures and 小红 has none, so consecutive fan and comment rows switch
		// between having a head image and not having one.
		server.user(c.user_id).icon = server.data.activities.get(0).image;
		server.user(d.user_id).icon = server.data.activities.get(1).image;
		follow(b, me, "0");
		follow(c, me, "0");
		String text = sendWork(me, "我的字"), work = sendWork(me, "我的画");
		// The text work loses its image, so the comment rows alternate between a work with a
		// picture and one without.
		server.work(Integer.parseInt(text)).image = null;
		post("sent_comment.php", "cmt_user_id", id(b), "articl_id", text, "content", "好");
		post("sent_comment.php", "cmt_user_id", id(d), "articl_id", work, "content", "真好");
		Activity my = myTab(StartTest.launch());
		// Each call passes an action that opens one list, plus the image views to watch: the fans
		// list checks heads only, and the comments list checks heads and work images.
		SquareTest.rebindWhileLoading(() -> {
			click(my.findViewById(R.id.layoutMyFnas));
			return list(setup(MyFansActivity.class, nextStarted(my)), R.id.lvMyFans);
		}, R.id.imgHead);
		SquareTest.rebindWhileLoading(() -> {
			click(my.findViewById(R.id.layoutComment));
			return list(setup(MyCommentActivity.class, nextStarted(my)), R.id.lvMyReceiveComment);
		}, R.id.imgHead, R.id.imgZuopin);
	}

	/** 我的评论里的语音：下载、播放，放完以后行再绑定，按钮不再转 */
	@Test
	public void myCommentsVoiceStopsWhenPlayed() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every data source reports a 3000 ms duration with no preparation delay, so playback is
		// able to reach completion.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Each created player's shadow is recorded. before marks the index where the player from
		// this click will appear.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		// The comment is posted as multipart with a small audio payload and seconds 3.
		multipart("sent_comment.php", "cmt_user_id", id(b), "articl_id", sendWork(me, "我的画"), "type", "0",
				"audio", "#!AMR".getBytes(), "seconds", "3");
		Activity my = myTab(StartTest.launch());
		click(my.findViewById(R.id.layoutComment));
		ListView lv = list(setup(MyCommentActivity.class, nextStarted(my)), R.id.lvMyReceiveComment);
		waitFor(() -> items(lv) == 1 && row(lv, 0) != null);
		View row = row(lv, 0);
		int before = players.size();
		click(row.findViewById(R.id.btnVoice));
		waitFor(() -> players.size() > before
				&& players.get(before).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		// Rebinds the same row view as convertView, the way the list does on recycling. After
		// playback, the voice button must no longer hold an AnimationDrawable.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), row, lv);
		assertFalse(row.findViewById(R.id.btnVoice).getBackground() instanceof AnimationDrawable);
	}

	/** 新消息数：只算最后看过的 id 之后的评论、粉丝和赞 */
	@Test
	public void newCountsAreSinceLastSeen() {
		// Only registerUser is called, with no login; everything in this test goes through post.
		UserBean me = registerUser("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		String work = sendWork(me, "我的画");
		String c1 = post("sent_comment.php", "cmt_user_id", id(b), "articl_id", work, "content", "一")
				.getAsJsonObject("result").get("comment_id").getAsString();
		post("up_articl.php", "up_user_id", id(b), "articl_id", work, "user_id", id(me));
		follow(b, me, "0");
		// 自己的评论不算
		post("sent_comment.php", "cmt_user_id", id(me), "articl_id", work, "content", "自己");
		// One comment, one like and one fan count as new, while my own comment is left out.
		JsonObject n = numbers(me);
		assertEquals(1, n.get("new_commnet_num").getAsInt());
		assertEquals(1, n.get("new_up_num").getAsInt());
		assertEquals(1, n.get("new_focus_num").getAsInt());

		// Marks c1, the first like and the first follow as seen, with one call each.
		post("new_info.php", "user_id", id(me), "comment_id", c1);
		post("new_info.php", "user_id", id(me), "up_id", String.valueOf(server.likes.get(0).id), "up_cmt_id", "0");
		post("new_info.php", "user_id", id(me), "focus_id", String.valueOf(server.follows.get(0).focus_id));
		n = numbers(me);
		assertEquals(0, n.get("new_commnet_num").getAsInt() + n.get("new_up_num").getAsInt()
				+ n.get("new_focus_num").getAsInt());
		// 总数不变
		assertEquals(1, n.get("all_fans_num").getAsInt());
		assertEquals(1, n.get("all_up_num").getAsInt());

		// 之后来的又算新的
		post("sent_comment.php", "cmt_user_id", id(b), "articl_id", work, "content", "二");
		// A comment that comes after the marked one counts as new again.
		assertEquals(1, numbers(me).get("new_commnet_num").getAsInt());
	}

	/** 换分组只改关注所在的分组；取消关注时双方的关注数和粉丝数都减一 */
	@Test
	public void moveBetweenGroupsAndUnfollowCounts() {
		UserBean me = registerUser("13800000001", "123456", "小明");
		UserBean b = registerUser("13800000002", "123456", "小红");
		String family = group(me, "家人"), mates = group(me, "同学");
		follow(me, b, family);
		// The focus_id of the single follow is needed to move it to another group.
		int focus = server.follow(me.user_id, b.user_id).focus_id;
		// change_focus_group.php answers with the name of the new group.
		assertEquals("同学", post("change_focus_group.php", "focus_id", String.valueOf(focus), "focus_group_id", mates)
				.get("result").getAsString());
		// code 2 is the answer for an empty list. 家人 has no follows after the move, and
		// my_fans.php for 小红 answers the same after the unfollow.
		assertEquals(2, post("my_focus.php", "user_id", id(me), "focus_group_id", family).get("code").getAsInt());
		assertEquals(1, post("my_focus.php", "user_id", id(me), "focus_group_id", mates).getAsJsonArray("result").size());
		assertEquals(1, numbers(me).get("all_focus_num").getAsInt());
		assertEquals(1, numbers(b).get("all_fans_num").getAsInt());

		// is_focus 1 unfollows, whereas follow() sends 0. Both counters then drop to 0.
		post("focus.php", "user_id", id(me), "friend_user_id", id(b), "is_focus", "1");
		assertEquals(0, numbers(me).get("all_focus_num").getAsInt());
		assertEquals(0, numbers(b).get("all_fans_num").getAsInt());
		assertEquals(2, post("my_fans.php", "user_id", id(b)).get("code").getAsInt());
	}

	/** 没有赞和评论：列表只有空视图，点它或底部行什么也不做；发出的评论也是空的，有它自己的空视图 */
	@Test
	public void emptyListsOpenNothing() {
		loginAs("13800000001", "123456", "小明");
		// FeedTest.home opens the main page for this user with nothing seeded, so every list is
		// empty.
		MainPageActivity main = FeedTest.home();
		Activity my = myTab(main);
		click(my.findViewById(R.id.layoutWhozan));
		MyZanActivity zan = setup(MyZanActivity.class, nextStarted(my));
		// There are no likes, so tapping the empty view and the bottom row starts nothing.
		tapEmpty(list(zan, R.id.lvMyZan));
		assertNull(shadowOf(zan).getNextStartedActivity());

		click(my.findViewById(R.id.layoutComment));
		MyCommentActivity page = setup(MyCommentActivity.class, nextStarted(my));
		ListView received = list(page, R.id.lvMyReceiveComment);
		tapEmpty(received);
		// popup() is null if no popup was shown at all during this test.
		assertTrue(popup() == null || !popup().isShowing());
		check(page.findViewById(R.id.rbSendComment));
		ListView sent = list(page, R.id.lvMySendComment);
		waitFor(() -> sent.getHeaderViewsCount() == 1 && sent.getChildAt(0) != null);
		// The sent list shows its own empty view, with 暂无数据, as its header.
		assertEquals("暂无数据", ((TextView) sent.getChildAt(0)).getText().toString());
		// 收到的评论的空视图还在它自己的列表里，没被发出的评论拿走
		assertEquals(received, received.getChildAt(0).getParent());
	}

	// ---- helpers ----

	/** 等空列表显示出空视图，再点空视图和底部行 */
	static void tapEmpty(ListView lv) {
		// Waits for the one header, the empty view, and a child at index 1, the row below it; then
		// positions 0 and 1 are clicked.
		waitFor(() -> lv.getHeaderViewsCount() == 1 && lv.getChildAt(1) != null);
		for (int position = 0; position < 2; position++) {
			// Each click happens while this test holds the server's lock, the same as in check and
			// itemClick.
			synchronized (server) {
				lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
			}
		}
	}

	/** 用服务器的接口建一个分组，返回它的 id */
	static String group(UserBean u, String name) {
		// The posted entry has focus_group_id 0, the given name and status 2. The result is the
		// full group list, and the new group's id is read from its last entry; for example, after
		// 家人 and then 同学 the list is [家人, 同学] and 同学's id is returned.
		JsonArray groups = post("focus_group_change.php", "user_id", id(u), "content",
				"[{\"focus_group_id\":0,\"name\":\"" + name + "\",\"status\":2}]").getAsJsonArray("result");
		return groups.get(groups.size() - 1).getAsJsonObject().get("focus_group_id").getAsString();
	}

	static void follow(UserBean u, UserBean friend, String group) {
		// is_focus 0 follows. Passing "0" as the group leaves the follow ungrouped, which the list
		// shows as 未分组.
		post("focus.php", "user_id", id(u), "friend_user_id", id(friend), "is_focus", "0", "focus_group_id", group);
	}

	/** my_info.php 给出的数（没看过任何东西时） */
	static JsonObject numbers(UserBean u) {
		// Reads the counters straight from the server, without going through the UI.
		return post("my_info.php", "user_id", id(u)).getAsJsonObject("result");
	}

	/** 点单选按钮（它没有点击监听，performClick 返回 false） */
	static void check(View radio) {
		// The return value of performClick is not asserted; isChecked afterwards proves the state
		// changed.
		synchronized (server) {
			radio.performClick();
		}
		assertTrue(((RadioButton) radio).isChecked());
	}

	/** 像手指点一行那样点列表的第 i 个数据行 */
	static void itemClick(ListView lv, int i) {
		synchronized (server) {
			// position counts headers, so with one header, data item 0 is list position 1. A true
			// result from performItemClick means an OnItemClickListener was called.
			int position = lv.getHeaderViewsCount() + i;
			assertTrue(lv.performItemClick(row(lv, i), position, lv.getItemIdAtPosition(position)));
		}
	}

	static ListView list(Activity a, int id) {
		// Tests work on the inner ListView of the pull-to-refresh wrapper, which is where the
		// headers, footers and adapter live.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** 列表里数据行的个数（不算头和尾） */
	static int items(ListView lv) {
		// A header-wrapped adapter counts headers and footers as well. For example, a count of 7
		// with one header and one footer gives 5 data rows; before any adapter is set, the answer
		// is 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 第 i 个数据行的视图，不在屏幕上时为 null */
	static View row(ListView lv, int i) {
		// Converts a data index into a child index. With one header, i 0 and first visible 0 give
		// child 1. When scrolled so that first visible is 3, the index is -2 and getChildAt
		// returns null.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	static PopupWindow popup() {
		// Returns the most recent popup window shown anywhere in the application, not just in one
		// activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String id(UserBean u) {
		return String.valueOf(u.user_id);
	}

	/** 点主页的“我的”标签，返回我的页 */
	static Activity myTab(MainPageActivity main) {
		click(main.findViewById(R.id.layoutMyInfo));
		// The "my" page lives in the main page's LocalActivityManager under page4.
		return main.getLocalActivityManager().getActivity("page4");
	}

	/** 用 sent.php 发一个带图片的作品，返回它的 articl_id */
	static String sendWork(UserBean u, String content) {
		// Posts with type 0, the label 绘画 and a png image. The returned articl_id is kept as a
		// string for use in later posts.
		return multipart("sent.php", "user_id", id(u), "type", "0", "content", content, "lables", "绘画", "image", png())
				.getAsJsonObject("result").get("articl_id").getAsString();
	}
}
