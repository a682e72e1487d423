/*
 * Shows a bottom sheet with the details of one verse that is handed in through setVerse before the
 * sheet is created. setupDialog expands the sheet and then fills the reference title and verse
 * text. It also sets the highlight colour and note, shows or hides the bookmark and note icons
 * from the verse's marks, and adds one tag per linked highlight. Without a verse the sheet
 * dismisses before any views are bound.
 */
package com.garneria.lib.core.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garneria.lib.core.ColorRes;
import com.garneria.lib.core.DimenIds;
import com.garneria.lib.core.Ids;
import com.garneria.lib.core.LayoutIds;
import com.garneria.lib.core.config.AppSettings;
import com.garneria.lib.core.customviews.FlowLayout;
import com.garneria.lib.core.u.e.Verse;
import com.garneria.lib.core.u.e.VerseHighlight;
import com.garneria.lib.core.model.entities.VerseMarks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class VerseDetailDialog extends BottomSheetDialogFragment {
    /**
     * Set only through setVerse and not saved, so it is null after the fragment is recreated.
     */
    Verse verse;
    

    /**
     * Dismisses the fragment once the sheet is dragged fully hidden.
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

    public void setVerse(Verse verse) {
        this.verse = verse;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The verse exists only in a field, so a restored instance would have nothing to show and
        // is closed.
        if (savedInstanceState != null) {
            //Dismiss the dialog when it is restored from a saved state
            this.dismiss();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), LayoutIds.dialogVerseDetail, null);
        dialog.setContentView(contentView);

        Resources resources = getResources();
        View parent = (View) contentView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.setMargins(
                resources.getDimensionPixelSize(DimenIds.sheetSideMargin),
                0,
                resources.getDimensionPixelSize(DimenIds.sheetSideMargin),
                0
        );

        parent.setLayoutParams(params);

        
        //Registering for bottom sheet events
        CoordinatorLayout.Behavior parentBehavior = params.getBehavior();
        // Opens the sheet expanded and registers the hide callback, which only works when the
        // container has a bottom sheet behaviour.
        if (parentBehavior != null && parentBehavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) parentBehavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            ((BottomSheetBehavior) parentBehavior).setBottomSheetCallback(bottomSheetCallback);
        }
        
        // Bails out before any view binding, because every later step reads fields of verse.
        if(verse == null){
            dismiss();
            return;
        }
        
        
        dialog.findViewById(Ids.closeButton).setOnClickListener((v) -> {
            onCloseClicked(v);
        });

        ((TextView) dialog.findViewById(Ids.title)).setText(verse.bookName + " " + verse.chapter+":"+verse.verseNumber);
        ((TextView) dialog.findViewById(Ids.verseDetailText)).setText(verse.text);
        
        ImageView highlightIcon = dialog.findViewById(Ids.highlightIcon);
        TextView highlightTextView = dialog.findViewById(Ids.highlightNote);
        // colorIndex indexes AppSettings.highlightColors directly and has to be in range. An empty
        // note hides the note text but keeps the icon, so a colour-only highlight still shows its
        // marker.
        if(verse.highlight != null)  {
            highlightIcon.setVisibility(View.VISIBLE);
            highlightTextView.setVisibility(View.VISIBLE);
            highlightTextView.setTextColor(AppSettings.highlightColors[verse.highlight.colorIndex]);
            if(!verse.highlight.note.isEmpty()){
                highlightTextView.setText(""+verse.highlight.note);
            }else{
                highlightTextView.setVisibility(View.GONE);
            }
        }else{
            highlightIcon.setVisibility(View.GONE);
            highlightTextView.setVisibility(View.GONE);
        }
        ImageView bookmarkIcon = dialog.findViewById(Ids.bookmarkIcon),
                noteIcon = dialog.findViewById(Ids.noteIcon);
        VerseMarks marks = verse.marks;
        
        // Only the value 1 counts as set; any other value hides the icon, and missing marks hide
        // both icons.
        if(marks != null){
            if(marks.bookmarked == 1)
                bookmarkIcon.setVisibility(View.VISIBLE);
            else
                bookmarkIcon.setVisibility(View.GONE);
            if(verse.marks.noted == 1)
                noteIcon.setVisibility(View.VISIBLE);
            else
                noteIcon.setVisibility(View.GONE);
        }else{
            bookmarkIcon.setVisibility(View.GONE);
            noteIcon.setVisibility(View.GONE);
        }

        TextView highlightCountView = dialog.findViewById(Ids.highlightCount);
        FlowLayout flowLayout = dialog.findViewById(Ids.highlightsLayout);
        // highlights must be non-null. The count shows the number of entries, for example "2" for
        // two tags, and the label is hidden when there are none.
        if(verse.highlights.size() >0 ){
            highlightCountView.setVisibility(View.VISIBLE);
            highlightCountView.setText(""+verse.highlights.size());
            for(VerseHighlight h:verse.highlights){
                TextView textView  = (TextView) LayoutInflater
                    .from(getActivity())
                    .inflate(LayoutIds.itemHighlightTag, flowLayout, false);
                // When this verse is the source, show the linked verse instead
                if(h.bookId == verse.bookId && h.chapter == verse.chapter && h.verseNumber == verse.verseNumber){
                    textView.setText(h.linkedBookName+" "+h.linkedChapter+":"+h.linkedVerseNumber);
                    // The target colour marks tags where this verse is the source of the link.
                    textView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.highlightTarget));
                }else {
                    // Here this verse is the linked end, so the tag names the highlight's own
                    // reference in the source colour.
                    textView.setText(h.bookName+" "+h.chapter+":"+h.verseNumber);
                    textView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.highlightSource));
                }
                // Tags are appended to the flow layout in list order.
                flowLayout.addView(textView);
            }
        }else{
            highlightCountView.setVisibility(View.GONE);
        }
    }
}
