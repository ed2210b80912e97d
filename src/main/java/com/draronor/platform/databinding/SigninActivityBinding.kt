/*
 * Binds the sign-in layout by hand. Setting the view model, directly or through setVariable, marks
 * the binding dirty and asks for a rebind. executeBindings then attaches a checkbox listener that
 * forwards each checked change to that model.
 */
package com.draronor.platform.databinding

import android.view.View
import android.widget.CheckBox
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.draronor.platform.R
import com.draronor.platform.ui.signin.SigninViewModel

/**
 * Binding of activity_signin, written by hand in place of the data-binding compiler's output:
 * the remember-me checkbox reports each change to viewModel.rememberMeChanged.
 */
class SigninActivityBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    private val checkRememberMe: CheckBox = root.findViewById(R.id.checkRememberMe)
    /**
     * True until executeBindings runs, and set again by invalidateAll; hasPendingBindings reports
     * it.
     */
    private var dirty = true

    var viewModel: SigninViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Any other value type is refused with false, whatever variableId says.
        if (value !is SigninViewModel) return false
        viewModel = value
        return true
    }

    override fun executeBindings() {
        dirty = false
        // The listener captures the model as it was at bind time, so a new model takes effect only
        // after the rebind its setter requests.
        val model = viewModel
        checkRememberMe.setOnCheckedChangeListener { _, checked -> model?.rememberMeChanged(checked) }
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
