/*
 * Builds a one-line legend of permission icons showing allow and deny, plus "Defer to Group" when
 * includeImply is true. The items sit left-aligned with no gaps from the layout itself, separated
 * by 10-pixel rigid areas, under a 10-pixel top border.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LegendPane extends JPanel {
    public LegendPane(boolean includeImply)
    {
        // build
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setBackground(RelationshipBuilder.dialogPanelColor);
        setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        add(new JLabel("Legend:"));
        add(Box.createRigidArea(new Dimension(10, 10)));
        add(new JLabel("= Allow", RBResourceManager.getImageResource("permission_allow.gif"), SwingConstants.LEFT));
        add(Box.createRigidArea(new Dimension(10, 10)));
        add(new JLabel("= Deny", RBResourceManager.getImageResource("permission_deny.gif"), SwingConstants.LEFT));
        // The third entry and its spacer are added only on request, so callers without a
        // group-defer state get a two-item legend.
        if(includeImply)
        {
            add(Box.createRigidArea(new Dimension(10, 10)));
            add(new JLabel("= Defer to Group", RBResourceManager.getImageResource("permission_imply.gif"), SwingConstants.LEFT));
        }
    }
}
