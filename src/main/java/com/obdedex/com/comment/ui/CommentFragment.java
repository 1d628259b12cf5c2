/*
 * Shows a project's preview images, its author, a block of hot comments and a paged list of all
 * comments in one ListView. Whenever any part changes, the adapter's flat item list is rebuilt.
 * setProject must come first: it starts the hot-comment load and lets loadPage create per-page
 * loaders. Those loaders report through pageListener into loadedComments, which is keyed by
 * absolute position. Changes funnel through invalidateFooter or updateList, which reassemble the
 * preview, hot and comment sections in that order. Scroll events, the adapter's header and footer
 * taps and applyIntentPosition decide which pages are requested, and scrollToSort keeps retrying
 * one target comment across rebuilds until the user interacts.
 */
package com.obdedex.com.comment.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.comment.adapter.CommentAdapter;
import com.obdedex.com.comment.adapter.CommentItem;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.comment.service.CommentListLoader;
import com.obdedex.com.comment.service.HotCommentListLoader;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ScrollOffsetListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows are told apart by CommentItem.type as this class sets it: 0 preview image, 1 author, 2 hot
 * header, 3 hot comment, 4 comment header, 5 comment, 6 separator, 7 shown when the count is zero,
 * 8 earlier-pages header, 9 loading footer.
 */
public class CommentFragment extends BaseFragment {
    public static final String TAG = "CommentFragment";

    /**
     * Used both as the request size and as the key stride of loadedComments, so page p fills keys
     * p*20 to p*20+19.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Goes into the format parameter of the long-image crop URLs: "webp" above API 17, otherwise
     * "src".
     */
    private static final String IMAGE_FORMAT = Build.VERSION.SDK_INT>17 ? "webp" : "src";

    private ListView listView;
    private CommentAdapter adapter;

    private ProjectModel project;
    /**
     * One instance for the fragment's lifetime: populatePreviewData resets it and appends it, and
     * loadUser later fills its user and only notifies the adapter.
     */
    private CommentItem authorItem;

    /**
     * Built once, on the first buildItemList call, and never rebuilt afterwards.
     */
    private List<CommentItem> previewItems;
    /**
     * Output of buildTopItems; an empty list when there are no hot comments, so the section
     * disappears.
     */
    private List<CommentItem> topComments;

    /**
     * Cached comment section; buildItemList rebuilds it only when it is empty, which is why
     * invalidateFooter clears it first.
     */
    private List<CommentItem> commentItems;
    /**
     * A single footer row reused across rebuilds, so loadNextPage can change its status in place
     * and just notify the adapter.
     */
    private CommentItem loadingItem;


    private HttpService.RequestHandle userRequest;
    private HotCommentListLoader commentLoader;

    //评论Page列表 每页20条
    private SparseArray<Comment> loadedComments = new SparseArray<>();
    /**
     * Comments added locally through addPendingComment. They are listed until a loaded page
     * delivers an equal comment, at which point addLoadedPage drops them.
     */
    private List<Comment> pendingComments = new ArrayList<>();

    /**
     * One loader per requested page, keyed by page number; a key being present means that page was
     * requested, not that it succeeded.
     */
    private SparseArray<CommentListLoader> pageTasks = new SparseArray<>();

    /**
     * Set by any tap on the header, the footer or a removal; together with scrolledToSort it ends
     * the pending scroll.
     */
    private boolean userTouched;
    private boolean scrolledToSort;
    /**
     * Gates loading triggered by scrolling. addPendingComment turns it off and a footer tap turns
     * it back on.
     */
    private boolean autoLoadEnabled = true;

    /**
     * Sort value of the comment to bring into view, or -1 for none; updateList retries it after
     * each rebuild while it is positive.
     */
    private int pendingSortPosition = -1;

    /**
     * Last loader started by loadNextPage. While it is idle or loading, further calls return
     * early, so the frequent scroll callbacks don't stack requests.
     */
    private CommentListLoader nextPageTask;

    /**
     * Receives the hot-comment refresh and turns it into the top section; errors are ignored, so
     * the previous section stays.
     */
    private PagedListLoader.PageCallback<Comment> commentListener = new PagedListLoader.PageCallback<Comment>() {
        @Override
        public void onRefresh2(List<Comment> datas) {
            setTopComments(datas);
        }

        @Override
        public void onRefreshError(String message, int code) {

        }
    };

    /**
     * Callback shared by every page loader; the page number tells where its comments go.
     */
    private com.obdedex.com.comment.service.PagedListLoader.PageListener<Comment> pageListener = new com.obdedex.com.comment.service.PagedListLoader.PageListener<Comment>() {
        @Override
        public void onPage(List<Comment> comments, int page, int size) {
            CommentListLoader tast = pageTasks.get(page);

            // For a page after 0 whose loader is missing or reports a hot count of 0 while page 0
            // was never requested, this callback's comments are not stored; instead the page
            // before the earliest requested page is fetched.
            if (page>0
                    && (tast == null || tast.getHotCount() == 0)
                    && !hasFirstPage()) {
                loadPrevPage();
                return;
            }

            addLoadedPage(comments, page);
        }

        @Override
        public void onError(String msg, int code) {
            // Rebuilding lets the header and footer pick up the failed state from the loaders.
            invalidateFooter();
            LogHelper.Logger.d(TAG, "mCommentLoadListener.onError:msg=" + msg + ",code=" + code);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authorItem = new CommentItem();
        adapter = new CommentAdapter(getContext());

        // Wired only when the hosting context implements the listener; onDestroy unhooks it again.
        if (getContext() instanceof CommentAdapter.CommentActionListener) {
            adapter.setCommentActionListener((CommentAdapter.CommentActionListener) getContext());
        }

        adapter.setLoadPrevListener(new CommentAdapter.LoadPrevListener() {
            @Override
            public void onLoadPrev(int status, CommentItem headerItem) {
                // Marks the list as touched, which ends any pending scroll that already happened.
                setUserTouched(true);
                // Status 1 marks a request in flight, so repeated taps start nothing new; the next
                // rebuild replaces the status with getEarliestStatus.
                if (status != 1) {
                    headerItem.status = 1;
                    loadPrevPage();
                }
            }
        });
        adapter.setLoadNextListener(new CommentAdapter.LoadNextListener() {
            @Override
            public void onLoadNext(int status, CommentItem headerItem) {
                switch (status) {
                    case 2:  // failed
                    case 0:
                    case 3: {
                        // Status 3 with size 0 is what getLoadingItem reports when no page has
                        // been requested; a tap in that state does nothing.
                        if (status==3 && headerItem.size <= 0) {
                            break;
                        }
                        // retry failed missions.
                        retryFailedMissions();

                        loadNextPage();
                        headerItem.status = 1;
                        // Re-enables scroll loading after addPendingComment switched it off.
                        autoLoadEnabled = true;
                        break;
                    }
                }
                setUserTouched(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter!=null) {
            adapter.setCommentActionListener(null);
        }
        if (commentLoader != null) {
            commentLoader.cancel();
        }
        int pageCount = pageTasks.size();
        for (int index = 0; index < pageCount; ++index) {
            CommentListLoader pageTast = pageTasks.valueAt(index);
            if (pageTast != null) pageTast.cancel();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollOffsetListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Loads more when fewer than 10 rows remain below the visible window, e.g. total
                // 50, first 35, visible 8 leaves 7, so it triggers; loadNextPage itself filters
                // repeat calls.
                if (totalItemCount-(firstVisibleItem+visibleItemCount)<10 && autoLoadEnabled) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrollOffsetChanged(int offset) {

            }
        });
    }

    /**
     * Opens on the page holding the given sort, plus its neighbours. For example, sort 45 with no
     * "page" extra gives floor(45/20)=2, so pages 2, 1 and 3 are requested and the list scrolls to
     * sort 45.
     */
    public void applyIntentPosition(Intent intent) {
        int sort = intent.getIntExtra("sort", -1);
        int page = 0;
        if (sort != -1) {
            // An explicit "page" extra wins over the page computed from sort.
            page = intent.getIntExtra("page", (int)Math.floor((float)sort/(float)CommentFragment.PAGE_SIZE));
        }

        loadPage(page);
        if (page > 0) {
            loadPage(page - 1);
            loadPage(page + 1);
        }
        if (sort >= 0) {
            scrollToSort(sort);
        }

    }

    /**
     * The loader is created before updateList, and the first rebuild also builds the preview rows
     * from this project.
     */
    public void setProject(ProjectModel project) {
        this.project = project;
        commentLoader = new HotCommentListLoader(project.getEventId());
        updateList();
        loadComments();
    }

    public void loadComments() {
        if (commentLoader!=null) {
            commentLoader.refresh(commentListener);
        }
    }

    /**
     * Copies the like count and view type onto the matching hot comment, found by equals. Only the
     * hot section is rebuilt, because commentItems is not cleared here.
     */
    public void updateCommentItem(@NonNull Comment comment) {
        if (topComments != null && topComments.size() > 0) {
            int index = -1;
            for (int i=0; i< topComments.size(); ++i) {
                CommentItem item = topComments.get(i);
                if (item != null
                        && item.comment != null
                        && item.comment.equals(comment)) {

                    item.comment.setLikedCount(comment.getLikedCount());
                    item.comment.setViewType(comment.getViewType());
                    index = i;
                    break;
                }
            }

            // A status of -1 takes the matched comment out of the hot section.
            if(index > -1 && comment.getStatus() == -1){
                topComments.remove(index);
            }
            // Drops the whole section once one or fewer entries remain.
            if(topComments.size() <=1){
                topComments.clear();
            }

            updateList();
        }


    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Concatenates preview rows, hot rows and comment rows in that order; scrollToPosition relies
     * on this order to turn a comment index into a list position.
     */
    private List<CommentItem> buildItemList() {
        List<CommentItem> items = new ArrayList<>();

        if (previewItems==null) {
            previewItems = new ArrayList<>();
            populatePreviewData(previewItems);
        }
        items.addAll(previewItems);

        if (topComments!=null) {
            items.addAll(topComments);
        }

        // Only an empty or missing cache is rebuilt; a non-empty one is reused as it is.
        if (commentItems==null || commentItems.size()==0) {
            if (commentItems == null) {
                commentItems = new ArrayList<>();
            }
            appendCommentItems(commentItems);
        }
        items.addAll(commentItems);

        return items;
    }

    /**
     * Appends the comment section: a count header, then either the zero-comment row, or an
     * optional earlier-pages header, the loaded comments, the footer and pending comments.
     */
    private void appendCommentItems(List<CommentItem> items) {
        // The count header adds pending comments to the server count, e.g. "37" with 2 pending
        // shows 39; an unparsable count falls back to the number of loaded comments.
        int n = DensityUtil.parseInt(project.getCommentCount(), -1);
        if (n==-1) {
            n = loadedComments.size();
        }
        int np = pendingComments.size();
        n+=np;

        CommentItem item;

        item = new CommentItem();
        item.type = 4;
        items.add(item);
        item.status = n;

        // With a total of 0, the section is just the header and one row, without footer or
        // comments.
        if (n == 0) {
            //无评论
            item = new CommentItem();
            item.type = 7;
            items.add(item);
            return;
        }

        boolean hasFirstPage = hasFirstPage();
        //评论列表头部添加加载进度
        if (!hasFirstPage) {
            item = new CommentItem();
            item.type = 8;
            item.status = getEarliestStatus();
            items.add(item);
        }

        List<CommentItem> itemList = new ArrayList<>();

        Set<Integer> sortCache = new HashSet<>();
        //加载完成的列表
        if (loadedComments.size()>0) {
            for (int i=0; i< loadedComments.size(); ++i) {
                Comment comment = loadedComments.valueAt(i);
                // SparseArray iterates in ascending key order, so rows follow absolute position.
                // Only comments with status 1 are shown, and a repeated sort value is shown once.
                if(comment.getStatus() == 1 && sortCache.add(comment.getSort())) {
                    item = wrapComment(comment);
                    item.type = 5;
                    itemList.add(item);
                }
            }
        }

        //刚添加到加载列表的底部
        CommentItem loadingItem = getLoadingItem();
        // A footer with status 3 and size 0 goes below the pending comments; any other footer goes
        // above them. Either way a footer appears only once page 0 was requested or something has
        // loaded.
        boolean hasLoading = loadingItem.status == 3 && loadingItem.size == 0;
        if (!hasLoading && (hasFirstPage || loadedComments.size() > 0)) {
            //评论列表底部添加加载进度
            LogHelper.Logger.i(TAG, "populateAllCommentsData:loading.number(status)=" + loadingItem.status);
            itemList.add(loadingItem);
        }

        //刚添加的评论列表
        if (np > 0) {
            for (int i=0; i< np; ++i) {
                Comment comment = pendingComments.get(i);
                // A pending comment whose sort is already shown from a loaded page is skipped;
                // status and size carry its index and the pending count.
                if (sortCache.add(comment.getSort())) {
                    item = wrapComment(comment);
                    item.type = 5;
                    item.status = i;
                    item.size = np;
                    itemList.add(item);
                }
            }
        }

        if (hasLoading && (hasFirstPage || loadedComments.size() > 0)) {
            //评论列表底部添加加载进度
            LogHelper.Logger.i(TAG, "populateAllCommentsData:eof:loading.number(status)=" + loadingItem.status);
            itemList.add(loadingItem);
        }

        if (itemList.size()>0) {
            items.addAll(itemList);
        }
    }

    /**
     * Wraps hot comments as type 3 rows between a type 2 header, whose status is the row count,
     * and a separator; an empty or null list yields no rows.
     */
    private List<CommentItem> buildTopItems(List<Comment> comments) {
        List<CommentItem> items = new ArrayList<>();
        List<CommentItem> list = buildCommentItems(comments, 3);
        if (list.size()>0) {
            CommentItem item;
            item = new CommentItem();
            item.type = 2;
            item.status = list.size();
            items.add(item);
            items.addAll(list);

            item = new CommentItem();
            item.type = 6;
            items.add(item);
        }
        return items;
    }

    @Nullable
    private void populatePreviewData(List<CommentItem> items) {
        final int width = project.getPageWidth();
        final int height = project.getPageHeight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;
        final int dragImageHeight = width / 2;

        // Half the page width is the crop height of a long image; a page width below 2 gives 0 and
        // returns before any row, including the author row, is added.
        if (dragImageHeight == 0) {
            return;
        }

        float itemWidth = (float) screenWidth;
        // Multi-page projects get rows at full screen width with a fixed height of 1.7786666 times
        // the screen width.
        float itemHeight = 1.7786666f * screenWidth;
        float itemScale = itemWidth / width;
        String imgUrl;

        // pages preview
        if (project.getPageCount() > 0) {
            int numberOfPage = project.getPageCount();
            project.rebuildImageUrls();
            final String[] urls = project.getImageUrls();

            for (int index = 0; index < numberOfPage; ++index) {
                imgUrl = urls[index];
                CommentItem item = new CommentItem();
                item.imageUrl = imgUrl;
                item.size = screenWidth;
                item.height = (int) itemHeight;
                item.type = 0;
                item.project = project;
                items.add(item);

                // 加载小卡间隔
                if (index < numberOfPage-1) {
                    CommentItem line = new CommentItem();
                    line.type = 6;
                    line.status = R.layout.view_setting_section_line;
                    // Separator height is 10dp rounded to pixels, e.g. density 3 gives 30.5,
                    // truncated to 30.
                    line.height = (int)(10 * metrics.density + 0.5f);
                    items.add(line);
                }
            }
        } else if (width > 0 && height > 0) {
            // split the long image into crops of half the page width
            int count = (int) Math.ceil((float) height / dragImageHeight);
            LogHelper.Logger.i("AbsPreviewAdapter", "init: width=" + width + ",height=" + height + ",itemHeight=" + dragImageHeight + ", count=" + count);

            // A single long image is cut into strips of half its width. For example, 750x2000
            // gives 375px strips, and ceil(2000/375)=6 of them.
            for (int index = 0; index < count; ++index) {
                int y = index * dragImageHeight;
                // The last strip is clipped to what is left of the image: in the example, y=1875
                // gives h=125.
                int h = (y + dragImageHeight) > height ? (height - y) : dragImageHeight;
                // The query asks for the strip crop, a resize to at most 1080px wide, quality 80
                // and IMAGE_FORMAT.
                String url = String.format(Locale.ENGLISH, "%s?x-oss-process=image/crop,x_0,y_%d,w_%d,h_%d/resize,w_%d/quality,Q_80/format,%s",
                        project.getImageUrl(), y, width, h,
                        Math.min(1080, width), IMAGE_FORMAT);
                Log.i(TAG, "populatePreviewData: url=" + url);

                CommentItem item = new CommentItem();
                item.imageUrl = url;
                // Scales the strip to screen width, e.g. 750 wide on a 1080px screen scales by
                // 1.44, so a 375px strip becomes 540px tall.
                item.size = (int) (width*itemScale);
                item.height = (int) (h*itemScale);
                item.type = 0;
                item.project = project;
                items.add(item);

            }
        }

        authorItem.type = 1;
        authorItem.project = project;
        // The user is cleared on every rebuild of the preview and filled again only by loadUser.
        authorItem.user = null;
        items.add(authorItem);
    }

    /**
     * Cancels any earlier fetch, so only the latest response fills the author row.
     */
    public void loadUser() {
        if (userRequest != null) {
            userRequest.cancel();
        }
        userRequest = ApiManager.getUserSession().fetchUserById(project.getUid(), new ResponseHandler<UserModel>() {
            @Override
            public HttpService.RequestHandle handle(UserModel user) {
                userRequest = null;
                if (user != null && authorItem != null) {
                    authorItem.user = user;
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        });

        // Rebuilds the comment section right away, without waiting for the user response.
        invalidateFooter();
    }

    public void setTopComments(List<Comment> comments) {
        topComments = buildTopItems(comments);
        updateList();
    }

    /**
     * Stores each comment at page*PAGE_SIZE+index, e.g. page 2, index 5 goes to key 45, replacing
     * whatever that key held.
     */
    public void addLoadedPage(List<Comment> comments, int page) {
        if (comments != null) {
            int offset = page * PAGE_SIZE;
            for (int index=0; index<comments.size(); ++index) {
                Comment comment = comments.get(index);
                // An equal pending comment is dropped, so a comment the server now returns isn't
                // listed twice.
                pendingComments.remove(comment);
                loadedComments.put(offset + index, comment);
            }

            invalidateFooter();
        }
    }

    /**
     * Clearing commentItems forces buildItemList to rebuild the comment section; the preview rows
     * are still reused.
     */
    public void invalidateFooter() {
        if (commentItems != null) {
            commentItems.clear();
        }
        updateList();
    }

    public void addPendingComment(Comment comment) {
        // Auto-loading stops so that scrolling to the new comment doesn't pull in more pages.
        autoLoadEnabled = false;
        pendingComments.add(comment);
        invalidateFooter();

        // Only positive sort values are scrolled to.
        if (comment.getSort()>0) {
            scrollToSort(comment.getSort());
        }
    }

    public void removeComment(@NonNull Comment comment) {
        // A comment found in the pending list is not searched for in the loaded pages.
        if (!pendingComments.remove(comment)) {
            // SparseArray.indexOfValue compares by reference, unlike the equals-based List.remove
            // above.
            int index = loadedComments.indexOfValue(comment);
            if (index>=0) {
                loadedComments.removeAt(index);
            }
        }
        setUserTouched(true);
        invalidateFooter();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds all rows, hands them to the adapter, then retries the pending scroll.
     */
    private void updateList() {
        DensityUtil.beginTrace();

        List<CommentItem> items = buildItemList();

        DensityUtil.endTrace("CommentFragment.populateList");

        adapter.setItems(items);

        // Posted so the scroll runs after the ListView has taken the new rows; a sort of 0 is not
        // retried here.
        if (pendingSortPosition > 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToSortLocale();
                }
            });
        }
    }

    /**
     * Looks up the pending sort in the comment section; if it isn't loaded yet, it returns and
     * waits for a later rebuild.
     */
    private void scrollToSortLocale() {
        if (commentItems == null || commentItems.size()==0) {
            return;
        }

        int sort = pendingSortPosition;
        int position = -1;
        for (int i=0; i<commentItems.size(); ++i) {
            CommentItem item = commentItems.get(i);
            if (item.comment != null && item.comment.getSort() == sort) {
                position = i;
                break;
            }
        }
        if (position<=-1) {
            return;
        }

        adapter.setHighlightCommentId(sort);

        // Passing position-1 cancels the +1 in scrollToPosition, so the target is the comment's
        // absolute row after the preview and hot rows.
        scrollToPosition(position-1);
        scrolledToSort = true;
        // If the user has already interacted, this is the last attempt; otherwise later rebuilds
        // scroll back to the comment.
        if (userTouched) {
            LogHelper.Logger.w(TAG, "scrollToSortLocale:userTouched="+userTouched);
            pendingSortPosition = -1;
        }
    }

    private CommentItem wrapComment(Comment c) {
        CommentItem item = new CommentItem();
        item.project = project;
        item.comment = c;
        return item;
    }

    /**
     * Wraps each comment with the given type; status holds its index and size holds the list
     * length.
     */
    private List<CommentItem> buildCommentItems(List<Comment> comments, int type) {
        List<CommentItem> items = new ArrayList<CommentItem>();
        if (comments != null) {
            CommentItem item;
            int size = comments.size();
            for (int index=0; index<size; ++index) {
                Comment comment = comments.get(index);
                item = wrapComment(comment);
                item.type = type;
                item.status = index;
                item.size = size;
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void scrollToTop() {
        listView.smoothScrollToPositionFromTop(0, 0);
    }

    /**
     * Turns an index in the comment section into a list position by adding the preview and hot row
     * counts, then places that row a quarter of the list height from the top.
     */
    public void scrollToPosition(int position) {
        int pos = position + 1;
        if (previewItems != null) {
            pos += previewItems.size();
        }
        if (topComments != null) {
            pos += topComments.size();
        }

        if (listView != null) {
            // Targets more than 20 rows from the first visible one use a duration of 0 and jump;
            // nearer ones scroll smoothly.
            if (Math.abs(pos - listView.getFirstVisiblePosition()) > 20) {
                listView.smoothScrollToPositionFromTop(pos, listView.getHeight()/4, 0);
            } else {
                listView.smoothScrollToPositionFromTop(pos, listView.getHeight()/4);
            }
        }
    }

    /**
     * Records the target and tries at once; if the comment isn't loaded yet, updateList retries
     * after each rebuild.
     */
    public void scrollToSort(int sort) {
        pendingSortPosition = sort;
        scrolledToSort = false;

        scrollToSortLocale();
    }

    /**
     * Reuses the page's loader if one exists. Items it already holds are stored straight away;
     * otherwise a load is started. Returns null before setProject.
     */
    public CommentListLoader loadPage(int page) {
        if (project == null) {
            return null;
        }

        CommentListLoader loader = pageTasks.get(page);
        if (loader == null) {
            loader = new CommentListLoader(project.getEventId(), page, PAGE_SIZE);
            pageTasks.put(page, loader);
        }

        List<Comment> comments = loader.getItems();
        if (comments != null && comments.size() > 0) {
            addLoadedPage(comments, page);
        } else {
            loader.load(pageListener);
        }
        return loader;
    }

    /**
     * Continues after the highest requested page, or starts with page 0 when nothing has been
     * requested.
     */
    private void loadNextPage() {
        if (project == null) {
            return;
        }

        if (pageTasks.size() == 0) {
            loadPage(0);
            return;
        }
        if (nextPageTask != null && nextPageTask.getState()<=CommentListLoader.STATE_LOADING) {
            return;
        }

        int pageIndex = -1;
        CommentListLoader task = null;
        for (int index=0;index<pageTasks.size();++index ) {
            int page = pageTasks.keyAt(index);
            CommentListLoader t = pageTasks.valueAt(index);
            // Any page that succeeded with no comments marks the end, and nothing further is
            // requested.
            if (t.getItems()!=null && t.getState()==CommentListLoader.STATE_SUCCESS
                    && t.getItems().size()==0) {
                //对空列表不再加载下一页
                return;
            }
            if (page>pageIndex) {
                pageIndex = page;
                task = t;
            }
        }

        if (task != null) {
            //找到最后一个task
            int state = task.getState();
            // While the last page is still loading, nothing happens; if it failed, that same page
            // is requested again instead of the next one.
            if (state<=CommentListLoader.STATE_LOADING) {
                LogHelper.Logger.w(TAG, "loadNextPage：最后一个Mission还在加载中");
                return;
            } else if (state == CommentListLoader.STATE_ERROR) {
                // 最后一个加载失败则重新加载。
                LogHelper.Logger.w(TAG, "loadNextPage:最后一个Mission加载失败，重新加载");
                task.load(pageListener);
                if (loadingItem != null) {
                    loadingItem.status = 1;
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }

        // The footer shows as loading before the request starts, without a full rebuild.
        if (loadingItem != null) {
            loadingItem.status = 1;
            adapter.notifyDataSetChanged();
        }
        pageIndex+=1;
        nextPageTask = loadPage(pageIndex);
    }

    /**
     * Requests the page just before the earliest requested one, unless that earliest page is still
     * idle or loading.
     */
    private void loadPrevPage() {
        if (project == null) {
            return;
        }

        if (pageTasks.size() == 0) {
            loadPage(0);
            return;
        }

        int firstPage = Integer.MAX_VALUE;
        CommentListLoader task = null;
        for (int index=0;index<pageTasks.size();++index ) {
            int page = pageTasks.keyAt(index);
            if (page<firstPage) {
                firstPage = page;
                task = pageTasks.valueAt(index);
            }
        }

        if (task != null) {
            int state = task.getState();
            if (state<=CommentListLoader.STATE_LOADING) {
                // 正在加载，等待响应再次调用
                LogHelper.Logger.w(TAG, "loadPrevPage: 第一个Mission还在加载中");
                return;
            }
        }
        loadPage((firstPage==Integer.MAX_VALUE?0:firstPage)-1);
    }

    private void reloadMissions() {
        if (pageTasks.size()==0) {
            return;
        }
        for (int i=0;i<pageTasks.size();++i) {
            CommentListLoader task = pageTasks.valueAt(i);
            if (task.getState()<=CommentListLoader.STATE_LOADING) {
                continue;
            }
            task.load(pageListener);
        }
    }

    /**
     * Re-requests every page whose loader ended in error; other loaders are left alone.
     */
    private void retryFailedMissions() {
        for (int i=0;i<pageTasks.size();++i) {
            CommentListLoader task = pageTasks.valueAt(i);
            if (task.getState()==CommentListLoader.STATE_ERROR) {
                task.load(pageListener);
            }
        }
    }

    /**
     * True once page 0 has a loader, even if it hasn't succeeded yet.
     */
    private boolean hasFirstPage() {
        return pageTasks.get(0) != null;
    }

    /**
     * Status for the earliest-pages header: 3 with no loaders, 1 while the lowest page is idle or
     * loading, otherwise that loader's state.
     */
    private int getEarliestStatus() {
        CommentListLoader task = null;
        int page = Integer.MAX_VALUE;
        for (int i=0; i<pageTasks.size(); ++i) {
            int p = pageTasks.keyAt(i);
            if (p < page) {
                task = pageTasks.valueAt(i);
                page = p;
            }
        }

        if (task == null) {
            return 3;
        }

        int s = task.getState();
        if (s<=CommentListLoader.STATE_LOADING) {
            return 1;
        }

        return s;
    }

    /**
     * Refreshes the shared footer from the highest page's loader: status 3 and size 0 without
     * loaders, otherwise the loader's state and count.
     */
    @NonNull
    private CommentItem getLoadingItem() {
        CommentListLoader task = getLatestTask();
        if (loadingItem == null) {
            loadingItem = new CommentItem();
        }
        loadingItem.type = 9;
        if (task == null) {
            loadingItem.status = 3;
            loadingItem.size = 0;
            return loadingItem;
        }

        int s = task.getState();
        // An idle loader is shown as 1, the same value the tap listeners write while a request is
        // in flight.
        if (s==CommentListLoader.STATE_IDLE) {
            s = 1;
        }
        loadingItem.status = s;
        loadingItem.size = task.getCount();
        return loadingItem;
    }

    /**
     * Returns the loader with the highest page number, or null when none exists.
     */
    @Nullable
    private CommentListLoader getLatestTask() {
        CommentListLoader task = null;
        int page = -1;
        for (int i=0; i<pageTasks.size(); ++i) {
            int p = pageTasks.keyAt(i);
            if (p > page) {
                page = p;
                task = pageTasks.valueAt(i);
            }
        }

        return task;
    }

    /**
     * Once the user has interacted after the list reached the target comment, the pending scroll
     * is dropped, so later rebuilds don't move the list.
     */
    public void setUserTouched(boolean userTouched) {
        this.userTouched = userTouched;
        if (this.userTouched && this.scrolledToSort) {
            this.pendingSortPosition = -1;

        }
    }
}
