/*
 * Abstract base for pages that show projects under a ShareMessageHeaderView, keeping the current
 * book and visibility and pushing both to that header whenever it exists. On view creation it
 * takes its first projects from a host activity that implements EventHost, then listens on the
 * default EventBus for BookProjectInfo. Events with position 0 go to loadProjects, and all others
 * go to onProjectsLoaded. The host also receives model selections, item clicks and progress
 * requests.
 */
package com.obdedex.com.myevents.eventbase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookProjectInfo;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.view.ShareMessageHeaderView;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class EventBaseFragment extends BaseFragment {
    private static final String TAG = "EventBaseFragment";

    public static final String SOURCE_FROM_JOURNAL = "create_from_journal";

    private EventPreviewLauncher shareHelper;
    /**
     * Kept in a field so it can be applied again to the header view once that view exists.
     */
    private boolean visible;

    protected Book book;

    /**
     * The header may not exist yet, so the book is always stored and the header is updated only
     * when getEventView returns non-null.
     */
    public void setBook(Book book) {
        this.book = book;
        ShareMessageHeaderView eventView = getEventView();
        if (eventView != null) {
            eventView.setBook(book);
        }
    }

    public boolean hasBook() {
        return book != null;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        ShareMessageHeaderView eventView = getEventView();
        if (eventView != null) {
            eventView.setVisible(visible);
        }
    }

    public boolean isPageVisible() {
        return visible;
    }

    public abstract void loadProjects(List<ProjectModel> projects, boolean isSelected);

    public abstract ShareMessageHeaderView getEventView();

    @Override
    public void refresh() {
        super.refresh();
    }

    protected void onPositionChanged(int position) {

    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first data comes from the host activity, if it implements EventHost and already has
        // projects; false means the page is not selected.
        if (getContext() instanceof EventHost) {
            List<ProjectModel> projects = ((EventHost) getContext()).getProjects();
            if (projects != null) {
                loadProjects(projects, false);
            }
        }


        // Registered here and unregistered in onDestroyView, so BookProjectInfo events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);

        // Re-apply the stored visibility to the event view
        setVisible(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    protected boolean shareOwnedModel(ProjectModel model, String event) {
        // The host is told about every model, even null, before ownership is checked.
        if (getContext() instanceof EventHost) {
            ((EventHost) getContext()).onModelSelected(model);
        }

        // A model counts as owned when its uid equals the logged-in user's uid; only owned models
        // send the stat event, and the result is returned to the caller.
        boolean isOwned = model != null && model.getUid() == ApiManager.getUserSession().getUid();

        if (isOwned) {
            StatUtil.trackEvent(null, event);
        }

        return isOwned;
    }

    protected void openShareDialog(ProjectModel model, int index) {
        if (model == null) {
            return;
        }

        // The host can consume the click by returning true, and then no preview opens.
        if (getContext() instanceof EventHost) {
            boolean consumed;
            consumed = ((EventHost) getContext()).onItemClicked(index, model);
            if (consumed) {
                return;
            }
        }
        // Created on first use and reused for later previews, with the book passed along.
        if (shareHelper == null) {
            shareHelper = new EventPreviewLauncher(getActivity(), SOURCE_FROM_JOURNAL);
        }
        shareHelper.openPreview(model, book);
    }

    public void onDataReady() {

    }

    @Subscribe
    public final void onEvent(BookProjectInfo info) {
        LogHelper.Logger.debug(TAG, "onEvent context " + getContext());

        // Events that arrive after the fragment is detached are dropped.
        if (getContext() == null) {
            return;
        }

        // Position 0 carries a full load with its selection flag; any other position only reaches
        // onProjectsLoaded, which does nothing unless a subclass overrides it.
        if (info.position == 0) {
            loadProjects(info.projects, info.selected);
        } else {
            onProjectsLoaded(info.projects);
        }
    }

    protected void showProgress() {
        if (getContext() instanceof EventHost) {
            ((EventHost) getContext()).showProgress();
        }
    }

    protected void hideProgress() {
        if (getContext() instanceof EventHost) {
            ((EventHost) getContext()).hideProgress();
        }
    }

    public void onProjectsLoaded(List<ProjectModel> projects) {
    }

    /**
     * Callbacks the host activity implements; every use above checks instanceof first, so a host
     * without them simply gets no calls.
     */
    public interface EventHost {

        void onModelSelected(ProjectModel model);

        boolean onItemClicked(int position, ProjectModel model);

        List<ProjectModel> getProjects();

        void showProgress();

        void hideProgress();
    }

}
