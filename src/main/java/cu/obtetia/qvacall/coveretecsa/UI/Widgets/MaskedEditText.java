package cu.obtetia.qvacall.coveretecsa.UI.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import cu.obtetia.qvacall.R;

/**
 * EditText that rewrites its text against a mask after every change. In the mask, '9' takes a
 * digit, 'A' takes a letter, '*' takes a letter or digit and '?' takes any char. A '\' makes the
 * next mask char a literal. Every other char is a literal that is inserted automatically.
 */
public class MaskedEditText extends EditText
{	
	/** Default char used as placeholder on masked EditText */
	public static final char PLACEHOLDER = ' ';
	
	/** String used as mask for EditText */
	private String mask;
	
	/** String used as placeholder on empty mask positions */
	private String placeholder;
	
	/**
	 * Constructs a new MaskedEditText
	 * 
	 * @param context
	 *            The context running the EditText
	 */
	public MaskedEditText(Context context)
	{
		// An empty mask leaves the text untouched, because the watcher returns early.
		this(context, "");
	}
	
	public MaskedEditText(Context context, String mask)
	{
		this(context, mask, PLACEHOLDER);
	}
	
	public MaskedEditText(Context context, String mask, char placeholder)
	{
		this(context, null, mask, placeholder);
	}
	
	public MaskedEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, "");
	}
	
	public MaskedEditText(Context context, AttributeSet attrs, String mask)
	{
		this(context, attrs, mask, PLACEHOLDER);
	}
	
	public MaskedEditText(Context context, AttributeSet attrs, String mask,
			char placeholder)
	{
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.MaskedEditText);
		int num = attributes.getIndexCount();
		
		for(int i=0;i<num;++i)
		{
			int index = attributes.getIndex(i);
			// This relies on the mask attribute being index 0 and the placeholder being index 1 in
			// R.styleable.MaskedEditText.
			switch(index)
			{
			// mask attribute
			case 0:
				// A mask passed to the constructor wins over the XML attribute.
				if(mask.length() > 0) continue;
				mask = attributes.getString(index);
				break;
			// placeholder attribute
			case 1:
				// If string contains a char, get it; If not, use default
				// placeholder
				if(attributes.getString(index).length() > 0
						&& placeholder == PLACEHOLDER)
					placeholder = attributes.getString(index).charAt(0);
				break;
			}
		}
		attributes.recycle();
		this.mask = mask;
		// Stored as a one-char String so it can be inserted directly. getPlaceholder reads char 0.
		this.placeholder = String.valueOf(placeholder);
		// Add a new MaskTextWatcher to the EditText
		this.addTextChangedListener(new MaskTextWatcher());
		// If mask is already defined, apply it
		if(mask.length() > 0)
			setText(getText());
	}
	
	/**
	 * Returns the mask of the EditText
	 * @return The mask of the EditText
	 */
	public String getMask()
	{
		return mask;
	}
	
	/**
	 * Sets the mask declared for the EditText
	 * 
	 * @param mask
	 *            the mask to set
	 */
	public void setMask(String mask)
	{
		// Setting the text to itself fires the watcher, which strips the old mask chars and
		// applies the new mask.
		this.mask = mask;
		// set the text to itself, allowing the mask to be applied
		setText(getText());
	}
	
	/**
	 * Gets the char used as placeholder on masked EditText
	 * 
	 * @return The char used as placeholder on masked EditText
	 */
	public char getPlaceholder()
	{
		return placeholder.charAt(0);
	}
	
	/**
	 * Sets the char used as placeholder on masked EditText
	 * 
	 * @param placeholder
	 *            the placeholder char to set
	 */
	public void setPlaceholder(char placeholder)
	{
		this.placeholder = String.valueOf(placeholder);
		// set the text to itself, allowing the mask to be applied
		setText(getText());
	}
	
	/**
	 * Returns the text as shown, or a copy of it without the characters
	 * added by the mask
	 * 
	 * @param containMask
	 *            Boolean: if true, the mask's placeholders and literals are
	 *            removed from the returned copy
	 * @return The text as shown or the "raw" text
	 */
	public Editable getFormattedText(boolean containMask)
	{
		// With false, the live Editable is returned rather than a copy, so editing it triggers the
		// mask again.
		if(!containMask) return getText();
		// Instance an SpannableStringBuilder from the EditText's text,
		// so we keep spans
		SpannableStringBuilder containringMaskText = new SpannableStringBuilder(
				getText());
		// Remove possible mask spans
		removeMaskSpans(containringMaskText);
		return containringMaskText;
	}
	
	/**
	 * Applies the view's mask to the text
	 * 
	 * @param text
	 *            Text to apply mask
	 */
	private void applyMask(Editable text)
	{
		// before manipulating directly the text, we disable temporarily the
		// filters
		InputFilter[] filters = text.getFilters();
		// Filters are cleared so that inserting placeholders and literals cannot be changed or
		// refused by them, for example by a length limit.
		text.setFilters(new InputFilter[0]);
		// we declare a dummy object and put it in a span on the text, so we can
		// restore the selection at the end
		Object dummy = new Object();
		// The span moves with every insert and delete below, so the selection is restored relative
		// to the same characters.
		text.setSpan(dummy,Selection.getSelectionStart(text),
				Selection.getSelectionEnd(text),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// maskOffset is the text position matching mask index i. Escape chars consume a mask index
		// but no text position.
		int maskOffset = 0;
		boolean escaping = false;
		// Example: mask "(999)" with text "12a3" gives "(123)", because 'a' is deleted and the
		// same '9' is checked again. Text "1" gives "(1  )" with space placeholders.
		for(int i = 0;i < mask.length();i++)
		{
			char currentMaskChar = mask.charAt(i);
			// if char is a mask token, we check if current text is also of this
			// type; if not, we remove it
			if(!escaping && isMaskCharacter(currentMaskChar))
			{
				// if the text is not big enough to have a character in this
				// position, we add a placeholder
				if(maskOffset >= text.length())
				{
					// add the placeholder
					text.insert(maskOffset,placeholder);
					// add a span to the newly added placeholder, so we can
					// remove it on unmasked text
					PlaceholderSpan maskSpan = new PlaceholderSpan();
					text.setSpan(maskSpan,maskOffset,maskOffset + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The placeholder span marks this char as added, so removeMaskSpans drops it
					// before the next pass.
					maskOffset += 1;
				}
				// if the text is already big enough, but doesn't have a
				// character matching the mask on this position, we remove
				// that character
				else if(!matchesMask(currentMaskChar,text.charAt(maskOffset)))
				{
					// remove the invalid character
					text.delete(maskOffset,maskOffset + 1);
					// move back the pointer, to check this position again
					// against the current mask char
					i--;
				}
				// if the character matches the mask, just increase the pointer
				else
				{
					maskOffset++;
				}
			}
			// if char is an escape character, mark it and ignore further
			// processing
			else if(!escaping && currentMaskChar == '\\')
			{
				escaping = true;
			}
			// if char is a literal, insert it
			else
			{
				// add a span to the literal on masked text, so we can remove it
				// on unmasked text
				text.insert(maskOffset,String.valueOf(mask.charAt(i)));
				// A literal is always inserted and never matched against existing text, so earlier
				// literals must already have been removed by removeMaskSpans.
				LiteralSpan literalSpan = new LiteralSpan();
				text.setSpan(literalSpan,maskOffset,maskOffset + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				maskOffset++;
				escaping = false;
			}
		}
		// Remove extra chars, no longer mapped onto the specified mask
		while(text.length() > maskOffset)
		{
			// Characters typed beyond the end of the mask are dropped.
			text.delete(maskOffset,maskOffset + 1);
		}
		// restore selection
		Selection.setSelection(text,text.getSpanStart(dummy),
				text.getSpanEnd(dummy));
		text.removeSpan(dummy);
		// reinstate the filters
		text.setFilters(filters);
	}
	
	/**
	 * Removes the placeholder and literal characters added by the mask from
	 * the text
	 * 
	 * @param text
	 *            Text to remove mask spans
	 */
	private void removeMaskSpans(Editable text)
	{
		PlaceholderSpan[] placeholderSpans = text.getSpans(0,text.length(),
				PlaceholderSpan.class);
		LiteralSpan[] literalSpans = text.getSpans(0,text.length(),
				LiteralSpan.class);
		// remove the placeholder spans first
		for(int i = 0;i < placeholderSpans.length;i++)
		{
			text.delete(text.getSpanStart(placeholderSpans[i]),
					text.getSpanEnd(placeholderSpans[i]));
		}
		// and then the literal spans
		for(int i = 0;i < literalSpans.length;i++)
		{
			text.delete(text.getSpanStart(literalSpans[i]),
					text.getSpanEnd(literalSpans[i]));
		}
	}
	
	private boolean matchesMask(char maskCharacter,char testCharacter)
	{
		// '?' accepts any char, including the placeholder itself. isDigit and isLetter accept any
		// Unicode digit or letter, not only ASCII.
		boolean digitMatches = maskCharacter == '9'
				&& Character.isDigit(testCharacter);
		boolean letterMatches = maskCharacter == 'A'
				&& Character.isLetter(testCharacter);
		boolean anyMatches = maskCharacter == '*'
				&& (Character.isDigit(testCharacter) || Character
						.isLetter(testCharacter));
		boolean orMatches = maskCharacter == '?';
		
		return digitMatches || letterMatches || anyMatches || orMatches;
	}
	
	private boolean isMaskCharacter(char character)
	{
		return character == '*' || character == '9' || character == '?'
				|| character == 'A';
	}
	
	/**
	 * class which listens to the changes on the EditText's text, and applies the
	 * mask to the text
	 */
	private class MaskTextWatcher implements TextWatcher
	{
		private boolean applyingMask = false;
		
		@Override
		public void beforeTextChanged(CharSequence s,int start,int count,
				int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence s,int start,int before,int count)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// applyMask edits s, which fires this callback again. The flag stops that nested call
			// from re-masking.
			if(applyingMask || mask.length() == 0) return;
			if(!applyingMask)
			{
				applyingMask = true;
				// Added chars must be removed first. Otherwise old literals and placeholders would
				// be validated against the mask as if the user had typed them.
				removeMaskSpans(s);
				applyMask(s);
				applyingMask = false;
			}
		}
	}
	
	/**
	 * Marker types with no behaviour. The span's class alone tells which characters the mask
	 * added.
	 */
	private class PlaceholderSpan
	{
	}
	
	private class LiteralSpan
	{
	}
}
