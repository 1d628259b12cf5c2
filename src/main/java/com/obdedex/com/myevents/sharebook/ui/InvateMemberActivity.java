/*
 * Screen for inviting co-authors to a shared book, opened through start with the book passed as a
 * parcelable extra. It lists members from BookInviteMission under a header row of share targets.
 * Tapping a member's status sends a direct invite through BookMemberRequest. A share target first
 * fetches an invite link on the io scheduler, then hands the content to ShareUtil. One
 * loadingDialog serves the list load, direct invites and link fetches; invites and link fetches
 * each install their own cancel listener, which unsubscribes that request. onDestroy cancels the
 * member load and any pending link fetch.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.myevents.adapter.SearchMemberAdapter;
import com.obdedex.com.myevents.mission.BookInviteMission;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.share.helper.ShareUtil.ShareContent;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

public class InvateMemberActivity extends ButterKnifeActivity implements View.OnClickListener {

    @BindView(R.id.friendList)
    ListView mListView;
    @BindView(R.id.refreshlayout)
    SwipeRefreshView mRefreshView;

    /**
     * Read from the intent in onCreate; its id keys the member list, direct invites and the
     * invite-link request.
     */
    private Book book;
    private BookInviteMission memberRequest;
    private SearchMemberAdapter memberAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Kept so the dialog's cancel listener and onDestroy can stop a pending link fetch; the cancel
     * listener resets it to null.
     */
    private Subscription shareSubscription;
    /**
     * Non-null only while a direct invite is pending; both subscriber callbacks and the cancel
     * listener clear it.
     */
    private Subscription inviteSubscription;
    /**
     * The member most recently invited; onNext changes its status in place.
     */
    private BookMember selectedMember;

    /**
     * Stores the book under the key "book", which onCreate reads back; if the activity starts
     * without that extra, book is null and onCreate fails at getBookId.
     */
    public static void start(Activity activity, Book book) {
        Intent intent = new Intent(activity, InvateMemberActivity.class);
        intent.putExtra("book", book);
        activity.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        book = getIntent().getParcelableExtra("book");
        setContentView(R.layout.activity_invate_member);

        loadingDialog = new ProgressDialog(InvateMemberActivity.this);
        // Shown before the first load starts and dismissed by either showLoading callback.
        loadingDialog.show();

        // Inflated against mListView with attachToRoot false, so it gets list layout params
        // without being attached here; addHeaderView below attaches it.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_book_invate_member_header,mListView,false);
        header.findViewById(R.id.layout_search_friend).setOnClickListener(this);
        header.findViewById(R.id.layout_weixin).setOnClickListener(this);
        header.findViewById(R.id.layout_qq).setOnClickListener(this);
        header.findViewById(R.id.layout_weibo).setOnClickListener(this);
        header.findViewById(R.id.layout_facebook).setOnClickListener(this);

        memberAdapter = new SearchMemberAdapter(this);
        memberAdapter.setSelectionListener(new SearchMemberAdapter.OnStatusClickListener() {

            @Override
            public void onStatusClick(BookMember bookMember) {
                inviteMember(bookMember);
            }
        });
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        mListView.addHeaderView(header);
        mListView.setAdapter(memberAdapter);

        memberRequest = new BookInviteMission(book.getBookId());
        // First load. The swipe listener below calls the same method, so a refresh reloads the
        // whole list.
        showLoading();
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showLoading();
            }
        });

    }

    /**
     * Sends one invite for the tapped member and shows the blocking dialog. Cancelling the dialog
     * unsubscribes, so neither callback runs and the row keeps its old status.
     */
    protected void inviteMember(BookMember bookMember) {
        selectedMember = bookMember;
        inviteSubscription =  BookMemberRequest.inviteMember(bookMember.getUid(),book.getBookId())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                        inviteSubscription = null;
                        loadingDialog.dismiss();
                        loadingDialog.setOnCancelListener(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        inviteSubscription = null;
                        loadingDialog.dismiss();
                        loadingDialog.setOnCancelListener(null);
                        ToastUtil.show(null,e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The status is changed on the member object passed in by the adapter's
                        // listener, and the adapter is then told to redraw.
                        if(selectedMember != null) {
                            selectedMember.setStatus(0);
                            memberAdapter.notifyDataSetChanged();
                        }
                        ToastUtil.show(null,"已发送邀请");
                    }
                });
        loadingDialog.show();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(inviteSubscription != null) {
                    inviteSubscription.unsubscribe();
                    inviteSubscription = null;
                }
            }
        });
    }

    /**
     * 加载成员列表
     */
    protected void showLoading() {

        // Both callbacks dismiss the dialog and stop the swipe spinner. On error setItems is not
        // called, so the previous rows stay and only the error text s is shown.
        memberRequest.load(new BaseLoader.ResultCallback<List<BookMember>>() {

                               @Override
                               public void onSuccess(List<BookMember> bookMembers) {

                                   memberAdapter.setItems(bookMembers);
                                   loadingDialog.dismiss();
                                   mRefreshView.setRefreshing(false);

                               }

                               @Override
                               public void onError(int i, String s) {

                                   ToastUtil.show(null,s);
                                   loadingDialog.dismiss();
                                   mRefreshView.setRefreshing(false);

                               }

                           }

        );

    }

    @Override
    protected void onDestroy() {

        // Stops the member load and the link fetch before the activity goes away.
        if(memberRequest != null) {
            memberRequest.cancel();
        }
        if(shareSubscription != null) {
            shareSubscription.unsubscribe();
            shareSubscription = null;
        }

        super.onDestroy();

    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // WeChat, QQ and Facebook share one branch that puts the invitation in the title plus a
        // fixed text. Weibo gets its own branch that uses only text, with the app's @ mention
        // inside it.
        switch (v.getId()){

            //微信、QQ、Facebook邀请
            case R.id.layout_weixin:
            case R.id.layout_qq:
            case R.id.layout_facebook:
            {

                ShareContent sc = new  ShareContent();

                sc.title = String.format("%s 邀请你加入《%s》手帐书，成为共同作者。马上加入吧",
                        ApiManager.getUserSession().getUser().getNickname(),book.getTitle());
                sc.text = "Example日记—致生活精致的你";
                sc.imagePath = book.getCover();
                // shareInvite replaces this with the fetched invite URL; if the fetch fails
                // nothing is shared, so this value is not sent.
                sc.linkUrl = book.getShareUrl();
                if(v.getId() == R.id.layout_weixin) {
                    sc.platform = SHARE_MEDIA.WEIXIN;
                } else if(v.getId() == R.id.layout_qq) {
                    sc.platform = SHARE_MEDIA.QQ;
                } else {

                    //facebook
                    UMShareAPI umShareAPI = UMShareAPI.get(getApplicationContext());
                    // Only Facebook is checked for an installed client. When it is missing, the
                    // method returns before any link fetch starts.
                    if(!umShareAPI.isInstall(InvateMemberActivity.this,SHARE_MEDIA.FACEBOOK)) {
                        ToastUtil.show(null,"未安装Facebook");
                        return;
                    }
                    sc.platform = SHARE_MEDIA.FACEBOOK;
                }

                shareInvite(sc);
            }

            break;

            //微博邀请
            case R.id.layout_weibo: {
                String userName = ApiManager.getUserSession().getUser().getNickname();
                String bookName = book.getTitle();

                ShareContent sc = new  ShareContent();
                sc.text = String.format("%s在@Example日记 邀请你加入 《%s》手帐书，成为共同作者。马上加入吧~",userName,bookName);
                sc.imagePath = book.getCover();
                sc.linkUrl = book.getShareUrl();
                sc.platform = SHARE_MEDIA.SINA;
                shareInvite(sc);
            }
            break;

            //搜索好友邀请
            case R.id.layout_search_friend:
                // Opens the member search screen for the same book.
                SearchMemeberActivity.start(this,book);
                break;
        }

    }

    /**
     * Fetches a book-specific invite URL, then shares sc with that URL as its link.
     */
    private void shareInvite(final ShareContent sc) {
         shareSubscription = Observable.just(book).map(new Func1<Book, String>() {
            @Override
            public String call(Book book) {
                try {

                    // For book id 42, the %d gives the path api/user/share_book/invite/42/url.
                    String url = ApiUrls.buildFormattedUrl(null, "api/user/share_book/invite/%d/url", book.getBookId());
                    HttpService.HttpResponse httpResponse = ApiManager.getDefaultRequest().executeSync("get", url, null, null);
                    // Expects a body shaped like {data:{url:...}}. If the data object is missing,
                    // data is null, the next line throws, and the catch below turns that into a
                    // null result. A missing url gives an empty string.
                    JSONObject success = new JSONObject(httpResponse.getText());
                    JSONObject data = success.optJSONObject("data");
                    String inviteUrl = data.optString("url");
                    return inviteUrl;

                } catch (Throwable e) {
                    e.printStackTrace();
                    LogHelper.Logger.d("BaseActivity","获取邀请链接失败", e);
                }
                return null;
            }

        }).subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        loadingDialog.show();
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(shareSubscription != null) {
                                    shareSubscription.unsubscribe();
                                    shareSubscription = null;
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                 loadingDialog.dismiss();
                // Both a null result from a failed fetch and an empty url end here with a failure
                // toast.
                if(TextUtils.isEmpty(url)) {
                    ToastUtil.show(InvateMemberActivity.this,"获取邀请链接失败");
                } else {
                    sc.linkUrl = url;
                    ShareUtil.shareContent(InvateMemberActivity.this,sc, shareListener);
                }

            }
        });
    }

    /**
     * Only onResult reacts; the start, error and cancel events of a share do nothing.
     */
    private final UMShareListener shareListener = new UMShareListener(){
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Shows a success toast only when the SDK reports a platform.
            if(platform != null){
                ToastUtil.show(null,"已发送邀请，该链接将于8小时后失效");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

    };
}
