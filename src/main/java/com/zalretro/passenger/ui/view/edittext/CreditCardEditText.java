/*
 * An input field for card numbers that checks, formats and length-limits what the user types.
 * Construction sets up the checker, a formatting watcher and a length watcher, and turns off the
 * text-selection action menu. After each edit, the length watcher rebuilds the input filter. The
 * limit comes from the optional LengthProvider, or else from a resource value, plus three places
 * for group separators. Checking and card-type detection both use the digits with spaces removed.
 */
package com.zalretro.passenger.ui.view.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zalretro.common.validation.MinLength15Validator;
import com.zalretro.common.view.edittext.ValidationEditText;
import com.zalretro.passenger.payment.CardType;
import com.zalretro.passenger.util.shared.text.CreditCardFormatWatcher;
import com.zendesk.sdk.ui.TextWatcherAdapter;

import fr.airweb.lestaxisbleus.R;

public class CreditCardEditText extends ValidationEditText {

    private final boolean formattingEnabled = false;

    private String mask;

    private int groupSize;

    /**
     * The default maximum number of digits, used when no delegate is set.
     */
    private int maxLength = -1;

    /**
     * Runs after every edit so that any change in the limit the delegate reports takes effect on
     * the next keystroke.
     */
    private TextWatcher textWatcher2 = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            applyLengthFilter();
        }
    };

    public CreditCardEditText(Context context) {
        super(context);

        mask = getContext().getString(R.string.payment_card_number_mask);
        groupSize = 4;
        updateState();
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mask = getContext().getString(R.string.payment_card_number_mask);
        groupSize = 4;
        updateState();
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mask = getContext().getString(R.string.payment_card_number_mask);
        groupSize = 4;
        updateState();
    }

    /**
     * Reads maxLength before applyLengthFilter because the filter falls back to it; delegate is
     * still null during construction. Each call adds the listeners again, so this runs once per
     * constructor.
     */
    private void updateState() {
        maxLength = getResources().getInteger(R.integer.payment_card_number_len);
        setTextValidator(new MinLength15Validator());
        applyLengthFilter();
        addTextChangedListener(createFormattingWatcher(this));
        // Listeners fire in the order they were added, so the formatting watcher runs before the
        // length filter is rebuilt.
        addTextChangedListener(textWatcher2);

        // disallow context menu (cut/copy/paste/etc.)
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the action mode from starting, so no menu is ever built.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }

    /**
     * The checker sees the number without spaces, so "4111 1111 1111 1111" is checked as 16
     * characters.
     */
    @Override
    protected String getValidationText() {
        return getRawCardNumber();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        if (hasFocus) {
            onFocused();
        }
    }

    private static TextWatcher createFormattingWatcher(EditText editText) {
        return new CreditCardFormatWatcher(editText);
    }

    /**
     * With a resource length of 16, the filter allows 19 characters: four groups of four digits
     * and three spaces.
     */
    private void applyLengthFilter() {
        final int length;
        if (delegate != null) {
            length = delegate.getMaxLength(this);
        } else {
            length = maxLength;
        }

        // leave room for the separators between digit groups
        final int maxLength = length + 3;
        // setFilters replaces the whole filter array, so filters set elsewhere, such as an XML
        // maxLength, are dropped.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    public String getRawCardNumber() {
        // Only spaces are removed; any other character stays in the result.
        return getText().toString().replaceAll(" ", "");
    }

    public CardType getPaymentType() {
        return CardType.getTypeFromNumber(getRawCardNumber());
    }

    private void onFocused() {
    }

    private String getMaskString() {
        // Falls back to a single space when no mask text is available.
        return mask != null && mask.length() > 0 ? mask : " ";
    }

    /**
     * A delegate interface for providing the maximum length required by this {@link CreditCardEditText}.
     */
    public static interface LengthProvider {

        /**
         * Get the maximum length allowed by this {@link CreditCardEditText}.
         *
         * @param creditCardEditText The {@link CreditCardEditText} asking for this length.
         * @return the max length.
         */
        int getMaxLength(CreditCardEditText creditCardEditText);
    }

    /**
     * While this is null, the limit comes from the resource integer read in updateState.
     */
    private LengthProvider delegate;

    /**
     * The new delegate is not applied here; the limit changes only on the next text change.
     */
    public void setDelegate(LengthProvider delegate) {
        this.delegate = delegate;
    }

}
