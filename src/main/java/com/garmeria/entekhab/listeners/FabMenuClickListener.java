/*
 * Handles a tap on one of the floating menu buttons of a news detail page. Each instance is bound
 * to one action and reads the page's context, menu and news once, when it is built. A tap then
 * opens the comment list, adds or removes the news in the later list, or shares the news link.
 */
package com.garmeria.entekhab.listeners;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.CommentListFragment;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.LaterModel;
import com.garmeria.entekhab.model.NewsModel;

/**
 * An implementation of {@link android.view.View.OnClickListener} interface that handles click on
 * menu items of the floating action menu on {@link NewsDetailFragment} instances.
 */
public class FabMenuClickListener implements View.OnClickListener {
    /**
     * Action codes passed to the constructor; onClick dispatches on them, and any other value
     * makes a tap do nothing.
     */
    public static final int COMMENT = 0;
    public static final int LATER = 1;
    public static final int SHARE = 2;
    private Context context;
    private BaseModel model;
    private int action;

    private NewsDetailFragment fragment;
    private FloatingActionMenu menu;

    /**
     *
     * @param fragment The fragment that the menu is hosted in
     * @param action The action that you want this listener to perform. The actions are
     *               {@link #COMMENT}, {@link #LATER}, and {@link #SHARE}
     */
    public FabMenuClickListener(NewsDetailFragment fragment, int action) {
        // The fragment must already hold its context, menu and news here; if the fragment's news
        // changes later, this listener keeps the old one.
        this.action = action;
        this.fragment = fragment;
        context = fragment.getContext();
        menu = fragment.getMenu();
        model = fragment.getNews();
    }

    @Override
    public void onClick(View view) {
        // Comment and share close the menu after acting; the later toggle leaves it open, with the
        // changed icon and label in view.
        switch (action) {
            case COMMENT:
                showComments();
                menu.close(true);
                break;
            case LATER:
                toggleLater();
                break;
            case SHARE:
                shareNews();
                menu.close(true);
                break;
        }
    }

    private void showComments() {
        // The activity's manager: a page of the gallery belongs to the gallery's own.
        FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, CommentListFragment.newInstance(model));
        // Named back-stack entry, so pressing back returns to the news detail page.
        fragmentTransaction.addToBackStack("comment");
        fragmentTransaction.commit();
    }

    private void toggleLater() {
        FloatingActionButton fab = fragment.getLaterFab();
        // Presence is checked by the news record id: absent means save, present means delete.
        if (!BaseModel.isExist(LaterModel.class, model.getRid())) {
            // The cast requires the model to be a NewsModel; the saved copy is tagged with the
            // current language code.
            LaterModel laterModel = new LaterModel((NewsModel) this.model);
            laterModel.setLang(Language.code);
            laterModel.save();
            Toast.makeText(context, "به لیست سر فرصت اضافه گردید", Toast.LENGTH_SHORT).show();
            fab.setImageResource(R.drawable.ic_cross);
            fab.setLabelText("حذف از لیست سرفرصت");
        } else {
            // The button changes back only when the delete reports success; on false, the icon,
            // label and list stay as they were and no toast shows.
            if (BaseModel.newFindById(LaterModel.class, model.getRid()).delete()) {
                fab.setImageResource(R.drawable.ic_action_later);
                fab.setLabelText("اضافه به لیست سرفرصت");
                Toast.makeText(context, "از لیست سرفرصت حذف گردید", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareNews() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ((NewsModel) model).getTitle());
        // The subject is the title and the body is the link built by the model; the chooser lets
        // the user pick the receiving app.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ((NewsModel) model).createNewsLink());
        context.startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری خبر ..."));
    }
}
