/*
 * Callback a BindManager invokes when one binding changes.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rbservice.model.template.Binding;

interface BindingChangeListener
{
    public void bindingChanged(Binding binding);
}
