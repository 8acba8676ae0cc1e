package com.veltavo.nativetemplates

import android.graphics.drawable.ColorDrawable

/**
 * Look of a TemplateView. Only the main background is styled; null leaves the template's own.
 */
class NativeTemplateStyle private constructor(val mainBackgroundColor: ColorDrawable?) {

    class Builder {
        private var mainBackgroundColor: ColorDrawable? = null

        fun withMainBackgroundColor(mainBackgroundColor: ColorDrawable): Builder {
            this.mainBackgroundColor = mainBackgroundColor
            return this
        }

        fun build(): NativeTemplateStyle {
            return NativeTemplateStyle(mainBackgroundColor)
        }
    }
}
