/*
 * Text view that spreads a single line of text across its full measured width by drawing each
 * character separately, with equal extra gaps between characters. If the text is already as wide
 * as the view, normal drawing is used.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class StretchAlignTextView extends TextView
{
	public StretchAlignTextView(Context context)
	{
		this(context, null);
	}

	public StretchAlignTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StretchAlignTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		String text = getText().toString();
		float textWidth = getPaint().measureText(text);
		int width = getMeasuredWidth();

		if (width - textWidth > 0.0f)
		{
			float extraWidth = width - textWidth;
			// The spare width is shared among the gaps between characters: 30 px spare over 4
			// characters gives 3 gaps of 10 px.
			float pitch = extraWidth / (text.length() - 1);
			float charTempX = 0.0f;
			canvas.save();

			for (int i = 0; i < text.length(); i++)
			{
				if (i != 0)
				{
					charTempX = charTempX + pitch;
				}

				// Each character is drawn with its baseline at the text size, measured from the
				// top.
				canvas.drawText(text.toCharArray(), i, 1, charTempX, getTextSize(), getPaint());
				charTempX += getPaint().measureText(text.toCharArray(), i, 1);

			}
		    // Matches the canvas.save made before the loop.
		    canvas.restore();
		} 
		else
		{
			super.onDraw(canvas);
		}
	}
}
