/*
 * Runs the text-sticker editor inside a host photo-frame activity. The user types text, picks a
 * color from a horizontal swatch list and a font from a two-column grid, and can toggle a
 * background fill behind the text. The static EditDualFrameActivity.frameType picks the host:
 * "dual" casts to EditDualFrameActivity, and any other value casts to EditSingleFrameActivity (the
 * add button also accepts "single"). The fragment fields textColor, bgColor, typeface,
 * backgroundSelected and selectedIndex are shared with the two inner adapters, which change them
 * on taps. The add button reads them and sends them to the host's addTextSticker or
 * updateTextSticker.
 */
package com.eldevan.photoframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dual.familyphotoframes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import keyboard.KeyboardVisibility;

public class TextEditorFragment extends Fragment implements View.OnClickListener {
    /**
     * Created once, by the first loadFontList call that finds at least one font name; it keeps the
     * list it was built with.
     */
    private FontListAdapter fontAdapter;
    private EditText editText;
    private RelativeLayout fontPanel;
    private RecyclerView fontRecycler;
    /**
     * Rebuilt from the font name array on every loadFontList call.
     */
    private ArrayList<OnlineTTF> fontList;
    private ImageView typeHereIcon;
    private ImageView fontIcon;
    private ImageView backgroundCheck;
    private ColorListAdapter colorAdapter;
    private RecyclerView colorRecycler;
    /**
     * Set only by the KeyboardVisibility listener; the close, add and tab handlers call
     * hideKeyboard only when this is true.
     */
    private boolean softInputVisible = false;
    /**
     * Stays 0 until onCreateView sets white for a new sticker or copies the host sticker's color
     * when editing.
     */
    private int textColor = 0;
    /**
     * A value of 0 means no background: it gives a transparent fill, and the add handler forces it
     * to 0 whenever the background toggle is off.
     */
    private int bgColor = 0;
    private Typeface typeface = null;
    /**
     * Read from the "isEditNot" argument; true means the host's existing sticker is loaded and
     * later updated rather than added.
     */
    private boolean isEditing = false;
    /**
     * Decides what a swatch tap changes: the background through selectColor when true, the text
     * color alone when false.
     */
    private boolean backgroundSelected = false;
    /**
     * Position of the marked swatch; when the background is on, it also picks the text color, 0
     * giving black and any other index giving white.
     */
    private int selectedIndex = 0;

    /**
     * Reloads rounded_edittext on every call. mutate() keeps the color change from reaching other
     * users of that drawable's shared state, and the cast needs the resource to be a
     * GradientDrawable. Passing 0 gives a transparent fill.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setEditBackgroundColor(int color) {
        editText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
        GradientDrawable background = (GradientDrawable) editText.getBackground().mutate();
        background.setColor(color);
        background.invalidateSelf();
    }

    /**
     * Wraps each name from R.array.fontcategory in an OnlineTTF with only its file name set.
     * Because the adapter gets the array size as its asset-font count, every row takes the
     * asset-font branch when bound. An empty array creates no adapter.
     */
    private void loadFontList() {
        List<String> fontFiles = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
        fontList = new ArrayList<>();
        for (int i = 0; i < fontFiles.size(); i++) {
            OnlineTTF onlineTTF = new OnlineTTF();
            onlineTTF.setFfile(fontFiles.get(i));
            fontList.add(onlineTTF);
        }
        if (fontFiles.size() > 0 && fontAdapter == null) {
            fontAdapter = new FontListAdapter(this, fontList, fontFiles.size());
            fontRecycler.setAdapter(fontAdapter);
        }
    }

    /**
     * Builds one swatch: an oval whose intrinsic width and height both come from
     * R.dimen.threefive, painted with the given color int.
     */
    private ShapeDrawable createColorCircle(int i) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.setIntrinsicWidth((int) requireActivity().getResources().getDimension(R.dimen.threefive));
        shapeDrawable.setIntrinsicHeight((int) requireActivity().getResources().getDimension(R.dimen.threefive));
        shapeDrawable.getPaint().setColor(i);
        return shapeDrawable;
    }

    /**
     * Takes the window token from whichever view has focus; when nothing is focused it falls back
     * to a new View so the call still has a view to read from.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = requireActivity().getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(requireActivity());
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Hides the font panel when the keyboard opens so the two do not overlap; a close only records
     * the new state and leaves the panel as it was.
     */
    private void setSoftInputVisible(boolean visible) {
        if (visible) {
            fontPanel.setVisibility(View.GONE);
        }
        softInputVisible = visible;
    }

    /**
     * The flag is stored under "isEditNot" and read back in onCreateView, so the fragment must be
     * created here for getArguments() to be non-null.
     */
    public static TextEditorFragment newInstance(boolean editExisting) {
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditNot", editExisting);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts back the fullscreen flag that onCreateView cleared, then asks the host to remove the
     * editor. Any frameType other than "dual" is treated as the single-frame host.
     */
    private void finishEditing() {
        if (EditDualFrameActivity.frameType.equals("dual")) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((EditDualFrameActivity) requireActivity()).closeTextEditor();
        } else {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((EditSingleFrameActivity) requireActivity()).closeTextEditor();
        }
    }

    /**
     * MULTIPLY with white leaves an icon as drawn, so both tabs are reset first and then only the
     * given icon is tinted light yellow.
     */
    private void highlightTab(ImageView imageView) {
        fontIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        typeHereIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        imageView.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.light_yellow), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Feeds every keyboard show and hide event into setSoftInputVisible, which keeps
     * softInputVisible current for the click handlers.
     */
    private void registerKeyboardListener() {
        KeyboardVisibility.setListener(requireActivity(), visible -> setSoftInputVisible(visible));
    }

    /**
     * Stores one color as both background and text color. When the background is on, the text gets
     * a fixed contrast color instead: opaque black when index is 0, otherwise opaque white. For
     * example, picking the first swatch gives black text on
     * that swatch's color.
     */
    private void selectColor(int color, int index) {
        bgColor = color;
        textColor = color;
        editText.setTextColor(index == 0 ? Color.BLACK : Color.WHITE);
        setEditBackgroundColor(color);
    }

    /**
     * Changes only the text color; the background fill and bgColor stay as they are.
     */
    private void setTextColor(int i) {
        textColor = i;
        editText.setTextColor(i);
    }

    /**
     * Builds the adapter only once. When editing, it searches the palette for the color now in use
     * (bgColor if the background is on, otherwise textColor), and the first match sets
     * selectedIndex. For example, with a palette of black, white and red and a red background,
     * selectedIndex becomes 2; with no match it stays 0.
     */
    private void setupColorList() {
        if (colorAdapter == null) {
            int i = backgroundSelected ? bgColor : textColor;
            ArrayList<Integer> arrayList = PhotoFrameApplication.getInstance().getColors();
            if (isEditing) {
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    // The Integer from the list is unboxed, so this compares color values rather
                    // than object identity.
                    if (arrayList.get(i2) == i) {
                        selectedIndex = i2;
                        break;
                    }
                }
            }
            colorAdapter = new ColorListAdapter(arrayList);
        }
        colorRecycler.setAdapter(colorAdapter);
    }

    /**
     * Focus is requested first so that the forced keyboard sends its input to the edit text.
     */
    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.text_editor, viewGroup, false);
        // Fullscreen is cleared so that SOFT_INPUT_ADJUST_RESIZE can shrink the layout above the
        // keyboard; finishEditing sets the flag again on exit.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editText = (EditText) inflate.findViewById(R.id.etForText);
        fontPanel = (RelativeLayout) inflate.findViewById(R.id.rlFont);
        fontRecycler = (RecyclerView) inflate.findViewById(R.id.rvAssestText);
        typeHereIcon = (ImageView) inflate.findViewById(R.id.ivTypeTextHere);
        fontIcon = (ImageView) inflate.findViewById(R.id.ivFont);
        colorRecycler = (RecyclerView) inflate.findViewById(R.id.rvnormaltbgText);
        backgroundCheck = (ImageView) inflate.findViewById(R.id.txt_backgroundCheck);
        isEditing = getArguments().getBoolean("isEditNot", false);
        ((RelativeLayout) inflate.findViewById(R.id.ivAddTextSticker)).setOnClickListener(this);
        backgroundCheck.setOnClickListener(this);
        typeHereIcon.setOnClickListener(this);
        fontIcon.setOnClickListener(this);
        ((RelativeLayout) inflate.findViewById(R.id.llTextClose)).setOnClickListener(this);
        fontRecycler.setLayoutManager(new GridLayoutManager(requireActivity(), 2, RecyclerView.VERTICAL, false));
        colorRecycler.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        // A new sticker starts with white text and no background.
        textColor = Color.WHITE;
        // Both branches copy the existing sticker's text, colors and typeface from the host. A
        // non-zero background color turns background mode on and shows the ts icon on the toggle.
        if (isEditing && EditDualFrameActivity.frameType.equals("dual")) {
            textColor = ((EditDualFrameActivity) requireActivity()).getStickerTextColor();
            typeface = ((EditDualFrameActivity) requireActivity()).getStickerTypeface();
            bgColor = ((EditDualFrameActivity) requireActivity()).getStickerBgColor();
            if (bgColor != 0) {
                backgroundSelected = true;
                backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ts));
            }
            editText.setText(((EditDualFrameActivity) requireActivity()).getStickerText());
            editText.setTextColor(textColor);
            // With no stored background this applies color 0, a transparent fill.
            setEditBackgroundColor(bgColor);
            if (typeface != null) {
                editText.setTypeface(typeface);
            }
        } else if (isEditing) {
            textColor = ((EditSingleFrameActivity) requireActivity()).getStickerTextColor();
            typeface = ((EditSingleFrameActivity) requireActivity()).getStickerTypeface();
            bgColor = ((EditSingleFrameActivity) requireActivity()).getStickerBgColor();
            if (bgColor != 0) {
                backgroundSelected = true;
                backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ts));
            }
            editText.setText(((EditSingleFrameActivity) requireActivity()).getStickerText());
            editText.setTextColor(textColor);
            setEditBackgroundColor(bgColor);
            if (typeface != null) {
                editText.setTypeface(typeface);
            }
        }
        // Must run after the sticker state is loaded, because the swatch preselection reads
        // bgColor and textColor.
        setupColorList();
        registerKeyboardListener();
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The editor opens with the keyboard up, ready for typing.
        showKeyboard();
        return inflate;
    }
    /*==============================================LIFE CYCLE==============================================*/

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /*==============================================LIFE CYCLE ENDS==============================================*/

    public void applyTypeface(Typeface typeface, int position) {
        // Stores the typeface for the add handler as well as showing it in the edit text.
        this.typeface = typeface;
        editText.setTypeface(typeface);
    }

    @Override
    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
    public void onClick(View view) {
        switch (view.getId()) {
            // Order matters: the keyboard is hidden and the editor closed first, then the colors
            // are normalized and sent to the host. Without a background bgColor becomes 0. With
            // one, the text color is recomputed from selectedIndex, because selectColor had set
            // textColor equal to the background color. For example, a red swatch at index 2 is
            // sent as red background with white text. A frameType that is neither "dual" nor
            // "single" sends nothing.
            case R.id.ivAddTextSticker:
                if (softInputVisible) {
                    hideKeyboard();
                }
                finishEditing();
                if (!backgroundSelected) {
                    bgColor = 0;
                } else {
                    textColor = (selectedIndex == 0) ? Color.BLACK : Color.WHITE;
                }
                if (EditDualFrameActivity.frameType.equals("dual")) {
                    if (isEditing) {
                        ((EditDualFrameActivity) requireActivity()).updateTextSticker(textColor, bgColor, typeface, editText.getText().toString());
                        return;
                    }
                    ((EditDualFrameActivity) requireActivity()).addTextSticker(textColor, bgColor, typeface, editText.getText().toString());
                    return;
                } else if (EditDualFrameActivity.frameType.equals("single")) {
                    if (isEditing) {
                        ((EditSingleFrameActivity) requireActivity()).updateTextSticker(textColor, bgColor, typeface, editText.getText().toString());
                        return;
                    }
                    ((EditSingleFrameActivity) requireActivity()).addTextSticker(textColor, bgColor, typeface, editText.getText().toString());
                    return;
                } else {
                    return;
                }
            // Opens the font grid, fills it through loadFontList and closes the keyboard if it is
            // up, so only the grid shows.
            case R.id.ivFont:
                highlightTab(fontIcon);
                fontPanel.setVisibility(View.VISIBLE);
                loadFontList();
                if (softInputVisible) {
                    hideKeyboard();
                    return;
                }
                return;
            // Toggles the keyboard from its tracked state and always hides the font grid.
            case R.id.ivTypeTextHere:
                highlightTab(typeHereIcon);
                if (softInputVisible) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
                fontPanel.setVisibility(View.GONE);
                return;
            // Closes without sending anything to the host, so the typed changes are discarded.
            case R.id.llTextClose:
                if (softInputVisible) {
                    hideKeyboard();
                }
                finishEditing();
                return;
            // Turning the background off moves the background color back to the text. For example,
            // a red background with white text becomes red text on a transparent fill. Turning it
            // on moves the current text color into the background through selectColor, with
            // contrast text chosen by selectedIndex.
            case R.id.txt_backgroundCheck:
                if (backgroundSelected) {
                    if (bgColor != 0) {
                        textColor = bgColor;
                    }
                    bgColor = 0;
                    setEditBackgroundColor(0);
                    setTextColor(textColor);
                    backgroundSelected = false;
                    backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.tu));
                    return;
                }
                backgroundSelected = true;
                selectColor(textColor, selectedIndex);
                backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ts));
                return;
            default:
                return;
        }
    }

    /**
     * Shows font names in the grid, each drawn in its own typeface. Rows below fontCount load from
     * the assets "fonts/" folder by file name; later rows load from a file path. The row at
     * selectedPosition is shown yellow and the rest grey, and a tap sends the chosen typeface back
     * through applyTypeface.
     */
    public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {
        private List<OnlineTTF> fonts;
        private int fontCount;
        private int selectedPosition = 0;
        private TextEditorFragment fragment;


        public FontListAdapter(TextEditorFragment fragment, List<OnlineTTF> list, int i) {
            this.fragment = fragment;
            this.fonts = list;
            this.fontCount = i;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FontViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_offline_text, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.fonts.size();
        }

        @Override
        @SuppressLint({"RecyclerView"})
        public void onBindViewHolder(final FontViewHolder fontViewHolder, @SuppressLint("RecyclerView") final int i) {
            if (fontCount > i) {
                fontViewHolder.fontName.setVisibility(View.VISIBLE);
                // Drops the last four characters of the file name, so a name such as "Roboto.ttf"
                // is shown as "Roboto".
                fontViewHolder.fontName.setText(this.fonts.get(i).getFfile().substring(0, this.fonts.get(i).getFfile().length() - 4));

                // If the asset cannot be loaded, the error is printed and the row keeps its
                // default typeface.
                try {
                    Typeface createFromAsset = Typeface.createFromAsset(fragment.requireActivity().getAssets(), "fonts/" + this.fonts.get(i).getFfile());
                    fontViewHolder.fontName.setTypeface(createFromAsset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // File-font rows turn underscores into spaces, then drop the first 13 and the last
                // 4 characters of the name.
                String replace = this.fonts.get(i).getName().replace("_", " ");
                fontViewHolder.fontName.setText(replace.substring(13, replace.length() - 4));
                Typeface createFromFile = Typeface.createFromFile(this.fonts.get(i).getFilePath());
                fontViewHolder.fontName.setTypeface(createFromFile);
            }
            if (this.selectedPosition == i) {
                fontViewHolder.fontName.setTextColor(fragment.requireActivity().getResources().getColor(R.color.yellow));
            } else {
                fontViewHolder.fontName.setTextColor(fragment.requireActivity().getResources().getColor(R.color.color_grey));
            }
            // An asset font is applied at once. A file font is applied only if its file exists;
            // otherwise a toast asks for it to be downloaded and the selection stays the same.
            // Either way, every row is rebound so the yellow highlight moves.
            fontViewHolder.fontName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fontCount > i) {
                        try {
                            selectedPosition = i;
                            // Writes the fragment's typeface field directly, then passes the same
                            // value to applyTypeface.
                            typeface = Typeface.createFromAsset(fragment.requireActivity().getAssets(), "fonts/" + fonts.get(i).getFfile());
                            fragment.applyTypeface(typeface, fontViewHolder.getAdapterPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (new File(fonts.get(i).getFilePath()).exists()) {
                        selectedPosition = i;
                        typeface = Typeface.createFromFile(fonts.get(i).getFilePath());
                        fragment.applyTypeface(typeface, fontViewHolder.getAdapterPosition());
                    } else {
                        Toast.makeText(fragment.requireActivity(), fragment.requireActivity().getResources().getString(R.string.first_download_font), Toast.LENGTH_SHORT).show();
                    }
                    notifyDataSetChanged();
                }
            });
        }


/*==============================================FONT VIEW HOLDER==============================================*/
        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView fontName;

            /*==============================================CONSTRUCTOR==============================================*/
            private FontViewHolder(View itemView) {
                super(itemView);
                fontName = (TextView) itemView.findViewById(R.id.tvOffline);
            }
        }

        /*==============================================FONT VIEW HOLDER END==============================================*/
        @Override
        public long getItemId(int i) {
            return 0;
        }
    }


    /*==============================================COLOR ADAPTER==============================================*/
    public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {
        private ArrayList<Integer> colors;

        public ColorListAdapter(ArrayList<Integer> arrayList) {
            this.colors = arrayList;
        }

        @Override
        public int getItemCount() {
            return this.colors.size();
        }

        @Override
        @SuppressLint({"RecyclerView"})
        public void onBindViewHolder(final ColorViewHolder viewHolder, @SuppressLint({"RecyclerView"}) final int i) {
            if (selectedIndex == i) {
                viewHolder.selectedMark.setImageResource(R.drawable.selected_cricleborder);
                viewHolder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedMark.setVisibility(View.INVISIBLE);
            }
            viewHolder.colorCircle.setImageDrawable(createColorCircle(this.colors.get(i)));
            // Both branches move selectedIndex to the tapped row. With the background on, the
            // color becomes the fill and the text turns black or white by index. With it off, only
            // the text color changes. Any exception is printed, and notifyDataSetChanged rebinds
            // all swatches so the mark follows the tap.
            viewHolder.colorCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (backgroundSelected) {
                            selectedIndex = viewHolder.getAdapterPosition();
                            selectColor(colors.get(i), viewHolder.getAdapterPosition());
                        } else {
                            selectedIndex = viewHolder.getAdapterPosition();
                            setTextColor(colors.get(i));
                        }
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tv_bg_layout, viewGroup, false));
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView colorCircle;
            ImageView selectedMark;

            private ColorViewHolder(View view) {
                super(view);
                colorCircle = (ImageView) view.findViewById(R.id.imageView);
                selectedMark = (ImageView) view.findViewById(R.id.imageViewSelected);
            }
        }
    }
}
