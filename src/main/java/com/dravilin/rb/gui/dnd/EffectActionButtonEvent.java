package com.dravilin.rb.gui.dnd;

import java.util.EventObject;

/**
 * Event sent to EffectActionButtonListeners when an effect action button has been dropped. The
 * command is one of the COMMAND_ constants of EffectActionButtonListener.
 */
public class EffectActionButtonEvent extends EventObject
{
   protected String command;

   /**
    * @param source the component the button was dropped on
    * @param command the command of the dropped button
    */
   public EffectActionButtonEvent(Object source, String command)
   {
      super(source);
      this.command = command;
   }

   /**
    * Gets the command of the dropped button.
    * @return the command
    */
   public String getCommand()
   {
      return command;
   }
}
