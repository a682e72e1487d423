/*
 * Shows a bottom sheet that loads one chapter's verses in the background, lets the user tap rows
 * to pick verses, and then copies the picked verses to the clipboard or passes them to a share
 * screen. setupDialog builds the views, wires the buttons and starts a TaskRunner task. The task
 * splits the "info" argument on "_" into two integers for the repository, and on success it
 * refills the verses list that the adapter also holds. Picked rows are kept as adapter positions
 * in selectedVerses, which the row colouring, the title count and buildVerseText all read.
 * setActionType has to be called before the action button is pressed; with the default NONE mode
 * the switch matches no case and the sheet only dismisses.
 */
package com.garneria.lib.core.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.DimenIds;
import com.garneria.lib.core.DrawableIds;
import com.garneria.lib.core.Ids;
import com.garneria.lib.core.LayoutIds;
import com.garneria.lib.core.common.activities.ShareVerseActivity;
import com.garneria.lib.core.common.controller.TaskRunner;
import com.garneria.lib.core.home.VerseRepository;
import com.garneria.lib.core.u.VerseResult;
import com.garneria.lib.core.u.e.Verse;
import com.garneria.lib.core.analytics.Analytics;
import com.garneria.lib.core.analytics.Dialogs;
import com.garneria.lib.core.ui.decoration.DividerDecoration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class VerseActionDialog extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * This is the same list object the adapter holds, so clearing and refilling it here changes
     * what the list shows once the adapter is notified.
     */
    ArrayList<Verse> verses = new ArrayList<>();


    private VerseAdapter adapter;
    private Analytics.ShareMode actionType = Analytics.ShareMode.NONE;
    /**
     * Keys are positions into verses, and a key being present means selected; the value is always
     * true. Insertion order is tap order, so built text follows the order the verses were tapped,
     * not their verse numbers.
     */
    LinkedHashMap<Integer, Boolean> selectedVerses = new LinkedHashMap<>();
    private LinearLayoutManager layoutManager;

    /**
     * Dismisses the fragment once the sheet is dragged fully hidden, so it does not stay attached
     * after a swipe-away.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback
        = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    private void onCloseClicked(View view) {
        dismiss();
    }


    private void onActionClicked(View view) {
        // This check is what keeps buildVerseText from running on an empty selection or on indexes
        // into an unloaded list.
        if (selectedVerses.isEmpty() || verses.isEmpty()) {
            Dialogs.show(getActivity(), "Please select alteast One Verse to continue.");
            return;
        }
        switch (actionType) {
            case COPY_TYPE:
                // The copy form puts the reference on a plain first line with verse numbers,
                // followed by the trimmed joined text.
                String copyText = buildVerseText(selectedVerses, true);
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", copyText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Verse's copied to clipboard", Toast.LENGTH_LONG).show();
                break;
            case SHARE_TYPE:
                // The share form uses the HTML-tagged heading, and the result is sent as the
                // "info" extra of the share screen.
                String shareText = buildVerseText(selectedVerses, false);
                Intent shareIntent = new Intent(getActivity(), ShareVerseActivity.class);
                shareIntent.putExtra("info", shareText);
                startActivity(shareIntent);
                break;
        }
        // Both actions close the sheet afterwards, and so does a mode that matches neither case.
        dismiss();
    }

    /**
     * args comes from splitting "info" on "_", so "3_16" gives 3 and 16 here; a missing or
     * non-numeric part throws while parsing.
     */
    private VerseResult loadVerse(String args[]) {
        return VerseRepository.BookMapRepository.getInstance().getVerse(getActivity(), Integer.parseInt(args[0]), Integer.parseInt(args[1]));
    }

    /**
     * The whole list is replaced, not merged. The heading uses the book name and chapter of the
     * first verse, and with an empty result the heading is left unchanged.
     */
    private void onVerseLoaded(View view, VerseResult result) {
        setLoading(false);
        verses.clear();
        verses.addAll(result.verses);
        adapter.notifyDataSetChanged();
        if (verses.size() > 0) {
            Verse verse = verses.get(0);
            ((TextView) view.findViewById(Ids.title)).setText(verse.bookName + " " + verse.chapter);

        }
    }

    /**
     * The spinner is hidden and, while the sheet is still attached, an error message is shown. The
     * list stays empty, so every action is blocked by the empty check.
     */
    private void onLoadFailed(Exception exception) {
        setLoading(false);
        if (isAdded()) Dialogs.show(getActivity(), "Unable to load verses. Please try again.");
    }

    /**
     * The singular and plural forms differ only in the ending, so two picks give the mode label
     * followed by "2 Verses.", and zero picks fall back to the prompt.
     */
    private void updateTitle() {
        if (selectedVerses.size() > 0) {

            if (selectedVerses.size() == 1) {
                titleView.setText(actionType.getLabel() + " " + selectedVerses.size() + " Verse.");
            } else {
                titleView.setText(actionType.getLabel() + " " + selectedVerses.size() + " Verses.");
            }
        } else {
            titleView.setText("Click to Select Verses");
        }
    }

    class VerseAdapter extends RecyclerView.Adapter<VerseAdapter.VerseViewHolder> {
        ArrayList<Verse> verses;

        public VerseAdapter(Context context, ArrayList<Verse> verses) {
            this.verses = verses;
        }

        public class VerseViewHolder extends RecyclerView.ViewHolder {
            protected TextView verseTextView, verseNumberView;

            public VerseViewHolder(View v) {
                super(v);
                verseNumberView =  v.findViewById(Ids.verseNumber);
                verseTextView = v.findViewById(Ids.verseText);

            }
        }

        /**
         * A missing key means the row is unselected, so a second tap on the same row removes it. A
         * full refresh redraws every row's background before the title count is updated.
         */
        private void toggleSelection(int adapterPosition, View view) {
            if (selectedVerses.get(adapterPosition) == null) {
                selectedVerses.put(adapterPosition, true);
            } else {
                selectedVerses.remove(adapterPosition);
            }
            notifyDataSetChanged();
            updateTitle();
        }

        @Override
        public VerseAdapter.VerseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(LayoutIds.itemVerseSelect, parent, false);

            return new VerseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VerseViewHolder holder, int position) {
            Verse verse = verses.get(position);
            holder.verseNumberView.setText(verse.verseNumber + "");
            holder.verseTextView.setText(verse.text);
            // The row colour is chosen only by whether the position is a key in selectedVerses.
            if (selectedVerses.get(position) == null) {
                holder.itemView.setBackgroundColor(0xAAAAAA);
            } else {
                holder.itemView.setBackgroundColor(0x80AAAAAA);
            }
            // The listener toggles the position passed to this bind call.
            holder.itemView.setOnClickListener(v -> {
                toggleSelection(position, v);

            });
        }

        @Override
        public int getItemCount() {
            return verses != null ? verses.size() : 0;
        }
    }

    private void setLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the selection in map order, appending each verse's text and ",N" for its verse number,
     * then drops the leading comma. For verses 16 and 17 of chapter 3, indexString ",16,17" gives
     * the heading "<book> 3:16,17". Book and chapter come from the last verse visited, and v stays
     * null on an empty map, so callers must pass a non-empty selection.
     */
    public String buildVerseText(Map<Integer, Boolean> verseIndexes, boolean showVerseNumber) {
        String versesString = "";
        String indexString = "";
        Verse v = null;
        for (Map.Entry<Integer, Boolean> verseEntry : verseIndexes.entrySet()) {
            v = verses.get(verseEntry.getKey());
            versesString += v.text;
            indexString += "," + v.verseNumber;
        }
        // The share form bolds the heading and breaks with <br/>, and its text is left untrimmed.
        if (!showVerseNumber) {
            return "<b>"
                + v.bookName + " " + v.chapter + ":"
                + (indexString.trim().substring(1)) + "</b><br/>"
                + versesString;
        }
        return v.bookName + " " + v.chapter + ":"
            + (indexString.trim().substring(1)) + "\n"
            + versesString.trim();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action mode and verse list live only in fields set at runtime, so a restored
        // instance would have neither and is closed instead.
        if (savedInstanceState != null) {
            //Dismiss the dialog when it is restored from a saved state
            this.dismiss();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), LayoutIds.dialogVerseAction, null);
        dialog.setContentView(contentView);

        Resources resources = getResources();
        // The inflated view's parent is the sheet container, and the cast expects it to sit in a
        // CoordinatorLayout. Side margins are applied to that container.
        View parent = (View) contentView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.setMargins(
                resources.getDimensionPixelSize(DimenIds.sheetSideMargin),
                0,
                resources.getDimensionPixelSize(DimenIds.sheetSideMargin),
                0
        );

        parent.setLayoutParams(params);
        recyclerView = contentView.findViewById(Ids.verseList);
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), DrawableIds.divider);

        recyclerView.addItemDecoration(new DividerDecoration(getActivity().getApplicationContext(), dividerDrawable));
        progressBar = contentView.findViewById(Ids.progressBar);
        titleView = contentView.findViewById(Ids.selectionLabel);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        //Registering for bottom sheet events
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // Opens the sheet fully expanded and registers the hide callback; both steps are skipped
        // if the container has no bottom sheet behaviour.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        contentView.findViewById(Ids.closeButton).setOnClickListener((v) -> {
            onCloseClicked(v);
        });
        // Runs before any selection exists, so it shows the prompt text.
        updateTitle();
        contentView.findViewById(Ids.actionButton).setOnClickListener((v) -> {
            onActionClicked(v);
        });
        // The adapter gets the shared verses list, still empty here; onVerseLoaded fills it later.
        adapter = new VerseAdapter(getActivity(), verses);
        recyclerView.setAdapter(adapter);
        // "info" is required; a missing argument bundle or key fails here before loading starts.
        String args[] = getArguments().getString("info").split("_");
        // The spinner stays visible until the success or failure handler hides it.
        setLoading(true);
        TaskRunner.AsyncTask<VerseResult> loadTask = TaskRunner.create(() -> loadVerse(args));
        loadTask.onSuccess(result -> {
            onVerseLoaded(contentView, result);
        });
        loadTask.onFailure(exception -> {
            onLoadFailed(exception);
        });
        // Both handlers are registered before execute, so the result has somewhere to go.
        loadTask.execute();
    }

    public void setActionType(Analytics.ShareMode actionType) {
        this.actionType = actionType;
    }
}
