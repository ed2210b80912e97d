package androidx.databinding

import android.view.View
import com.draronor.platform.R
import com.draronor.platform.databinding.SigninActivityBinding

/**
 * Written by hand in place of the data-binding compiler's output: DataBindingUtil creates this
 * class to make the binding of each bound layout.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Only activity_signin has a binding; any other layout id gives null, so DataBindingUtil binds
     * nothing for it.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_signin) SigninActivityBinding(bindingComponent, view) else null

    /**
     * Layouts with several roots are never bound here.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
