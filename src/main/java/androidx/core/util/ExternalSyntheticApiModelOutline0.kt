/*
 * Four static overloads of m each wrap one platform call: a nullable cast to an image-decoder
 * header listener, or a constructor for an adaptive icon, a locale list or a precomputed-text
 * params builder. The fifth overload does nothing, and none of them share state.
 */
package androidx.core.util

import android.graphics.ImageDecoder
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.LocaleList
import android.text.PrecomputedText
import android.text.TextPaint
import java.util.Locale

// Helpers that keep API-level-specific casts and constructors out of their callers.
public object `HalfKt$$ExternalSyntheticApiModelOutline0` {

  @JvmStatic
  public fun m(o: Any?): ImageDecoder.OnHeaderDecodedListener? {
    // A null argument returns null, but a non-null object of any other type throws
    // ClassCastException.
    return o as ImageDecoder.OnHeaderDecodedListener?
  }

  @JvmStatic
  public fun m(drawable: Drawable?, drawable1: Drawable?): AdaptiveIconDrawable {
    return AdaptiveIconDrawable(drawable, drawable1)
  }

  @JvmStatic
  public fun m(locales: Array<Locale>): LocaleList {
    // The spread passes the array as varargs, so an empty array gives an empty list.
    return LocaleList(*locales)
  }

  @JvmStatic
  public fun m(paint: TextPaint): PrecomputedText.Params.Builder {
    return PrecomputedText.Params.Builder(paint)
  }

  @JvmStatic
  public fun m() {}
}
