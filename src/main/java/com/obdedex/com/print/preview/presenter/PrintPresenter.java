package com.obdedex.com.print.preview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.print.goods.PrintGoods;
import com.obdedex.com.print.goods.PrintGoodsItem;
import com.obdedex.com.print.order.ui.OrderComfirmActivity;
import com.obdedex.com.print.order.ui.OrderDetailActivity;
import com.obdedex.com.print.preview.PrintPreviewContract;
import com.obdedex.com.print.preview.model.EventPageLoader;
import com.obdedex.com.print.preview.model.PageData;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.page.HeadPageUtil;
import com.obdedex.com.print.preview.page.PrintBookUtil;
import com.obdedex.com.print.preview.ui.CoverSelectActivity;
import com.obdedex.com.print.preview.ui.TitlePageActivity;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrintPresenter implements PrintPreviewContract.Presenter {
  private static final String TAG = "PrintPresentor";

  public static final int REQUEST_TITLE_PAGE = 17;
  public static final int REQUEST_SELECT_GOODS = 34;
  public static final int REQUEST_ORDER = 35;

  /**
   * Page count recorded by the previous showPages; a change in it triggers regeneration of the
   * head page.
   */
  private int pageCount;
  private boolean editing;
  /**
   * Set by OBDEDEX bus events while editing and cleared by showPages; when set, print reloads all
   * pages.
   */
  private boolean pagesDirty;
  PrintPreviewContract.View2 view;
  private PrintBook printBook;
  private Context context;
  private PrintGoods goods;

  /**
   * Replaced by the matching instance from a BookUpdateEvent, so later loads and edits use the
   * latest book.
   */
  private Book book;
  EventPageLoader pageModel;

  /**
   * True from release until the request ends, an upload fails or onPageChanged runs; a second
   * release is ignored meanwhile.
   */
  private boolean loading;
  /**
   * Set by onPageChanged so that late callbacks from page loads, progress and uploads drop their
   * results instead of touching the view.
   */
  private boolean cancelled;

  /**
   * When book is null, only printBook is created: pageModel and the fixed pages stay null and no
   * load is prepared.
   */
  public PrintPresenter(Context context, Book book, PrintGoods goods) {
    this.context = context;
    this.book = book;
    this.goods = goods;
    this.printBook = new PrintBook();

    if (book != null) {
      printBook.setBookId(book.getBookId());
      printBook.setUid(ApiManager.getUserSession().getUid());
      printBook.setAuthor(ApiManager.getUserSession().getUser().getNickname());
      printBook.setTitle(book.getTitle());
      printBook.setForeword("致精致生活的你，少一些将就，多一些讲究。");
      printBook.setPages(new ArrayList<PageData>());

      pageModel = new EventPageLoader();

      // Progress is a fraction scaled to a whole percent, so 0.42 becomes 42; updates are dropped
      // after cancellation.
      pageModel.setListener(new EventPageLoader.ProgressListener() {
        @Override
        public void onProgress(float progress) {
          if (view != null) {
            if (cancelled) {
              return;
            }
            view.selectPage((int) (progress * 100));
          }
        }
      });

      initPages();
    }
  }

  /**
   * Fixed pages are created once in initPages and reused for every load, so changing goods updates
   * them in place.
   */
  private PageData coverPage;
  private PageData headPage;
  private PageData titlePage;
  private PageData copyrightPage;
  private PageData backCoverPage;


  /**
   * Requires goods to have at least one item, because the first item becomes the book's goods. Its
   * id is stored as the cover's resId, which onActivityResult later compares against to skip
   * reselecting the same goods.
   */
  private void initPages() {
    coverPage = PrintBookUtil.createCoverPage();
    titlePage = PrintBookUtil.createHeadBackPage();
    headPage = PrintBookUtil.createHeadFrontPage();
    copyrightPage = PrintBookUtil.createLastPage();
    backCoverPage = PrintBookUtil.createBackCoverPage();

    PrintGoodsItem item = goods.getItems().get(0);
    printBook.setGoods(item);

    coverPage.setUrl(item.getFrontCover());
    backCoverPage.setUrl(item.getBackCover());
    coverPage.setResId(item.getItemId());
  }



  /**
   * Returns false at the first project that still has an uploader and hooks uploadListener to it,
   * so the load resumes from onStep once that upload ends. Returns true when no project is
   * uploading, including when the list is empty.
   */
  public boolean checkEventUpload() {
    Logger.debug(TAG,"checkEventUpload");

    List<ProjectModel> projectModelList = BookManager.listProjects(book);
    for (int i = 0; i < projectModelList.size(); i++) {
     final ProjectModel projectModel = projectModelList.get(i);
     final ProjectUploader uploader  = ProjectSyncManager.getInstance().getUploader(projectModel);
     if(uploader != null) {
       Logger.debug(TAG,"checkEventUpload:waiting upload:" + uploader.getProjectModel());

       uploader.setListener(uploadListener);
       // Completion is given a no-op here; continuing the load is handled by uploadListener.onStep
       // instead.
       uploader.setOnComplete(emptyRunnable);

       if (view != null) {
         view.showPages(uploader, (int) (uploader.getProgress() * 100));
       }

       return false;
     }
    }

    return true;
  }

  @Override
  public void release() {
    Logger.debug(TAG, "loadPages");

    // Only one load may run at a time. loading is cleared by the request callbacks, by an upload
    // failure or by onPageChanged. cancelled is reset so that the new load is not dropped.
    if (loading) {
      Logger.debug(TAG, "loadPages: loading ,ignore");
      return;
    }

    loading = true;
    cancelled = false;

    loadPagesInternal();
  }

  /**
   * No-op completion action handed to waiting uploaders.
   */
  private final Runnable emptyRunnable = new Runnable() {
    @Override
    public void run() {

    }
  };

  /**
   * Re-entered from uploadListener after each finished upload, so pending uploads are waited for
   * one at a time before pages are requested.
   */
  protected void loadPagesInternal() {
    if (cancelled) {
      Logger.debug(TAG, "loadPagesInternal: cancelled");
      return;
    }

    Logger.debug(TAG, "loadPagesInternal");

    if(!checkEventUpload()) {
      return;
    }

    requestPages();
  }

  private Subscription subscription;

  /**
   * Loads on the IO scheduler and delivers on the main thread; the subscription is kept so
   * onPageChanged can unsubscribe it.
   */
  protected void requestPages() {
    if (view != null) {
      view.setRefreshing(true);
    }

    subscription = pageModel.loadPages(book).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<PageData>>() {
          @Override
          public void onCompleted() {
            loading = false;
            if (view != null) {
              view.setRefreshing(false);
            }
          }

          @Override
          public void onError(Throwable e) {
            // loading is cleared before the cancelled check, so a new load can start even when
            // this one was cancelled.
            loading = false;
            if (cancelled) {
              return;
            }
            if (view != null) {
              ToastUtil.show(null, e.getLocalizedMessage());
              view.hideProgress();
            }
          }

          @Override
          public void onNext(List<PageData> pageDatas) {
            loading = false;
            // A null list ends the load without showing anything.
            if (pageDatas == null) {
              return;
            }
            if (cancelled) {
              return;
            }
            if (view != null) {
              view.setRefreshing(false);
            }
            showPages(pageDatas);
          }
        });
  }


  /**
   * The last list shown, including the fixed pages; null until the first load, which setView uses
   * to choose between loading and redisplaying.
   */
  private List<PageData> pages;

  private void showPages(List<PageData> pages) {
    pagesDirty = false;

    if (pages != this.pages) {
      pages.add(0, coverPage);
      pages.add(1, headPage);
      pages.add(2, titlePage);
      pages.add(pages.size(), copyrightPage);
      pages.add(pages.size(), backCoverPage);
    }

    this.pages = pages;
    this.printBook.setPages(pages);

    if (view != null) {
      view.showBook(printBook);
    }

    final int newPageCount = pages.size();

    // The head page is regenerated only when the count differs: the first load goes from 0 to 15
    // and triggers it, but redisplaying the same 15 pages does not.
    if (newPageCount != pageCount && pages.size() > 0 && printBook.getGoods() != null) {
      refreshHeadPage();
    }

    pageCount = newPageCount;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK is handled; cancelled child screens change nothing.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case REQUEST_TITLE_PAGE:
          // New author and preface are applied, then head pages are regenerated with a retry
          // dialog on failure.
          String author = data.getStringExtra("author");
          String preface = data.getStringExtra("preface");

          printBook.setAuthor(author);
          printBook.setForeword(preface);

          createHeadPage(saveFailedRetry);
          break;
        case REQUEST_SELECT_GOODS:
          PrintGoodsItem goodsItem = data.getParcelableExtra("data");
          if (goodsItem == null) {
            return;
          }

          // A goods item whose id matches the cover's resId is already in use, so nothing changes.
          if (TextUtils.equals(goodsItem.getItemId(), coverPage.getResId())) {
            return;
          }

          changeGoods(goodsItem);

          break;
        case REQUEST_ORDER:
          if (data == null) {
            return;
          }
          // On success, loading is shown and order details open when an id is returned; on
          // failure, only loading is shown. Otherwise goods chosen on the order screen are adopted
          // when they differ from the current ones.
          boolean orderSuccess = data.getBooleanExtra("success", false);
          boolean failed = data.getBooleanExtra("fail", false);
          if (orderSuccess) {
            if (view != null) {
              view.showLoading();
            }
            String orderId = data.getStringExtra("orderId");
            if (!TextUtils.isEmpty(orderId)) {
              OrderDetailActivity.startWithOrderId(context, orderId);
            }
          } else if (failed) {
            if (view != null) {
              view.showLoading();
            }
          } else {
            PrintBook resultBook = data.getParcelableExtra("printBook");
            if (resultBook != null) {
              PrintGoodsItem item = resultBook.getGoods();
              if (item != null && !item.equals(printBook.getGoods())) {
                changeGoods(item);
              }
            }
          }

          break;
        default:
          break;
      }
    }
  }

  /**
   * Updates the fixed cover pages in place, redisplays with the refresh indicator on, then
   * regenerates the front head page through saveCover.
   */
  private void changeGoods(PrintGoodsItem goodsItem) {
    if (goodsItem == null) {
      return;
    }

    if (goodsItem.equals(printBook.getGoods())) {
      return;
    }

    printBook.setGoods(goodsItem);

    coverPage.setUrl(goodsItem.getFrontCover());
    backCoverPage.setUrl(goodsItem.getBackCover());
    coverPage.setResId(goodsItem.getItemId());

    if (view != null) {
      view.showBook(printBook);
      view.setRefreshing(true);
    }

    saveCover();
  }

  private void saveCover() {
    // A returned path becomes the head page image, and a null path opens the retry dialog. onError
    // also hides the refresh indicator before offering a retry.
    HeadPageUtil.loadFrontHeadPage(context, printBook).subscribe(new Subscriber<String>() {
      @Override
      public void onCompleted() {
        if (view != null) {
          view.showBook(printBook);
          view.setRefreshing(false);
        }
      }

      @Override
      public void onError(Throwable e) {
        Logger.debug("PrintPresentor", "setCover", e);
        if (view != null) {
          view.setRefreshing(false);
          showSaveCoverError();
        }
      }

      @Override
      public void onNext(String path) {
        if (path != null) {
          headPage.setUrl(path);
        } else {
          showSaveCoverError();
        }
      }
    });
  }

  /** 保存封面失败并重试 */
  protected void showSaveCoverError() {
    // Retry calls saveCover again, so every failure offers another retry; cancel closes the dialog
    // without saving.
    new CustomDialog(context).setMessage("保存封面失败，是否重试？").setNeutralButton(R.string.text_retry, new
        DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        saveCover();
      }
    }).setPositiveButton(R.string.text_cancel, null).show();
  }

  @Override
  public void start() {
    // Unregisters from both buses; exceptions, for example when not registered, are printed and
    // ignored. The view is then cleared so async callbacks stop updating it.
    try {
      EventManager.getInstance().unregister(this);
      EventBus.getDefault().unregister(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    view = null;
  }

  @Override
  public void setView(PrintPreviewContract.View2 view) {
    // The first attach starts a load; later attaches redisplay the stored pages without requesting
    // them again.
    this.view = view;
    if(pages == null) {
      release();
    } else {
      showPages(pages);
    }
  }

  /**
   * Set when the book title changes during editing and cleared once head pages are generated;
   * print uses it to regenerate only the head page.
   */
  private boolean titleDirty;


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onObdedexEvent(EventMessage message) {
    // Only OBDEDEX-type messages mark the pages dirty.
    if (message.type == EventItem.EventType.OBDEDEX) {
      Logger.debug(TAG,"onObdedexEvent:mark invalidate");
      pagesDirty = true;
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBookEvent(BookUpdateEvent event) {
    final Book matchBook = event.target;
    if (matchBook == null) {
      return;
    }

    if (book == null) {
      return;
    }

    // Only events for an equal book count; a differing title marks the title dirty, and both the
    // title and the book reference are taken from the event.
    if (matchBook.equals(book)) {

      Logger.debug(TAG,"onBookEvent:mark invalidate");

      if (!TextUtils.equals(matchBook.getTitle(), book.getTitle())) {
        this.titleDirty = true;
      }

      printBook.setTitle(matchBook.getTitle());

      this.book = matchBook;
    }
  }


  @Override
  public void bindActivity(Activity activity) {
    // Opens cover selection with the current cover item id and the goods.
    CoverSelectActivity.start(activity, coverPage.getResId(), goods);
  }

  @Override
  public void onCreate(Activity activity) {
    // Opens the title page editor prefilled with the current author and foreword; the result
    // returns under REQUEST_TITLE_PAGE.
    Intent intent = new Intent(activity, TitlePageActivity.class);
    intent.putExtra("author", printBook.getAuthor());
    intent.putExtra("preface", printBook.getForeword());
    activity.startActivityForResult(intent, REQUEST_TITLE_PAGE);
  }

  @Override
  public void onResume(final Activity activity) {
    // Ordering checks run in order: a positive overflow count, generated title and head pages,
    // then at most 96 pages. For example, 100 pages show a message that the limit is exceeded by
    // 4, with a button that starts editing through share.
    int pageSize = printBook.getOverflowCount();

    if(pageSize <= 0) {
      Logger.warn(TAG, "order: page size = 0");
      return;
    }

    if (titlePage.getUrl() == null || headPage.getUrl() == null) {
      Logger.warn(TAG, "order: headPage not create");
      // After the pages are generated, onResume runs again so all checks are repeated; a failure
      // only shows a toast.
      createHeadPageWithCallbacks(new Runnable() {
                       @Override
                       public void run() {
                         onResume(activity);
                       }
                     }, new Runnable() {
                       @Override
                       public void run() {
                         ToastUtil.show(null, "扉页生成失败");
                       }
                     }

      );
      return;
    }

    if (pageSize > 96) {
      new CustomDialog(activity).setMessage(String.format("最多支持打印%d页，你已超出%d页，请重新编辑手帐本", 96, pageSize - 96))
          .setNeutralButton("编辑手帐本", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              share();
            }
          }).setPositiveButton(R.string.text_cancel, null).show();
      return;
    }

    OrderComfirmActivity.start(activity, printBook, goods);
  }

  @Override
  public void onPageChanged() {
    // cancelled makes pending callbacks and upload listeners drop their results, and clearing
    // loading lets the next release start at once.
    cancelled = true;
    loading = false;
    if (subscription != null && ! subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    EditorConfig.enabled = false;
  }

  @Override
  public void share() {
    // Starts an editing session: opens the event editor for the book, enables EditorConfig and
    // registers on both buses so edits mark pages or title dirty.
    editing = true;

    MyNewEventActivity.startWithBookChange(context, book, true);
    EditorConfig.enabled = true;

    try {
      EventManager.getInstance().register(this);
      EventBus.getDefault().register(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public void print() {
    // Ends the editing session: unregisters, and acts only if share started one. A page change
    // causes a full reload, which also regenerates the head page when the count changes; a
    // title-only change regenerates the head page and redisplays.
    try {
      EventManager.getInstance().unregister(this);
      EventBus.getDefault().unregister(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if(!editing) {
      return ;
    }
    editing = false;

    if(pagesDirty || titleDirty) {
      if(!pagesDirty) {
        refreshHeadPage();
        if(view != null) {
          view.showBook(printBook);
        }
      } else {
        release();
      }
    }
  }

  private void refreshHeadPage() {
    createHeadPage(null);
  }


  /**
   * Shows a toast and a dialog; retry passes this same runnable again, so repeated failures keep
   * offering a retry.
   */
  private final Runnable saveFailedRetry = new Runnable() {
    @Override
    public void run() {
      ToastUtil.show(null, "保存扉页失败");

      new CustomDialog(context).setMessage("保存扉页失败,是否重试？")
          .setPositiveButton(R.string.text_cancel, null)
          .setNeutralButton(R.string.text_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              createHeadPage(saveFailedRetry);
            }
          })
          .show();
    }
  };

  private void createHeadPage(final Runnable failedCallback) {
    createHeadPageWithCallbacks(null, failedCallback);
  }

  /**
   * Does nothing, and runs no callback, when there are no goods. Non-null paths clear titleDirty
   * and run the success callback, or redisplay when it is absent. Null paths run the failure
   * callback, or redisplay. onError only logs and hides the refresh indicator, so neither callback
   * runs.
   */
  private void createHeadPageWithCallbacks(final Runnable successCallback, final Runnable failedCallback) {
    Logger.debug(TAG, "createHeadPage: failedCallback=" + failedCallback);

    if (printBook.getGoods() == null) {
      Logger.error(TAG, "createHeadPage cover is null");
      return;
    }

    if (view != null) {
      view.setRefreshing(true);
    }

    HeadPageUtil.loadBackHeadPages(context, printBook).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String[]>() {
      @Override
      public void onCompleted() {
        if (view != null) {
          view.setRefreshing(false);
        }
      }

      @Override
      public void onError(Throwable e) {
        Logger.error(TAG, "createHeadPage error", e);
        if (view != null) {
          view.setRefreshing(false);
        }
      }

      @Override
      public void onNext(String[] paths) {
        if (view != null) {
          view.setRefreshing(false);
        }
        if (paths != null) {
          titleDirty = false;

          if (successCallback != null) {
            successCallback.run();
          } else {
            if (view != null) {
              view.showBook(printBook);
            }
          }
        } else {
          if(failedCallback != null) {
            failedCallback.run();
          } else {
            if (view != null) {
              view.showBook(printBook);
            }
          }

          Logger.warn(TAG, "createHeadPage failed");
        }
      }
    });
  }

  /**
   * Each reaction is posted through handler, so view and state changes run on the thread that
   * created the presenter.
   */
  private ProjectUploader.UploadListener uploadListener = new ProjectUploader.UploadListener() {

    @Override
    public void onProgress2(final ProjectUploader mgr, String text, float progress) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // After cancellation, the listener detaches itself from the uploader on the next
            // progress update.
            if (view != null) {
              if (cancelled) {
                mgr.setListener(null);
                mgr.setOnComplete(null);
                return;
              }

              view.showPages(mgr, (int)(mgr.getProgress() * 100));
            }
          }
        });
    }

    @Override
    public void onStep(final ProjectUploader mgr, int step) {
      // step 5 is the end of the upload
      if (step == 5) {
        // Result code 0 detaches the listener, shows progress and continues through
        // loadPagesInternal, which waits for the next pending upload or requests pages. Any other
        // code is passed to onFailed.
        if (mgr.getResultCode() == 0) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              mgr.setListener(null);
              mgr.setOnComplete(null);
              if (cancelled) {
                return;
              }
              if (view != null) {
                view.showProgress();
              }
              loadPagesInternal();
            }
          });
        }else {
          onFailed(mgr, mgr.getResultCode(), mgr.getError());
        }
      }
    }

    @Override
    public void onFailed(final ProjectUploader mgr, final int code, final Throwable error) {
      // cancelled is checked both before and after posting because cancellation can happen in
      // between. The posted code clears loading so a new load can start, then shows the error
      // message, or a default text when there is no error.
      if (cancelled) {
        return;
      }
      handler.post(new Runnable() {
        @Override
        public void run() {
          loading = false;
          if (cancelled) {
            return;
          }
          mgr.setListener(null);
          mgr.setOnComplete(null);
          if (view != null) {
            String message = error != null ? error.getMessage() : "上传失败";
            view.showCover(mgr, message, code);
          }
        }
      });

    }
  };

  /**
   * A no-argument Handler binds to the Looper of the constructing thread, so the presenter must be
   * created on a thread that has one, such as the main thread.
   */
  private Handler handler = new Handler();

}
