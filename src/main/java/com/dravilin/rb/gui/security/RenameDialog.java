/*
 * Dialog that renames a lockable object. The constructor builds nothing unless getExclusiveLock
 * returns a lock, and init shows a single name field pre-filled with the current name and
 * selected. validateInput rejects an empty name or one whose trimmed text does not start with a
 * letter or digit, and asks before trimming spaces. process sends the trimmed name through the
 * server call matching the object's type, then releases the lock and marks the dialog modified. On
 * any handled error it restores the old name on the object.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.FinderException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Lockable;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Report;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.UserFunction;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RenameDialog extends ObjectDialog
{
	private RBTextField name;

	public RenameDialog(JFrame parent, TsunamiConn tcon, RBObject object)
	{
		super(parent, "Rename object: "+object.getName(), tcon, true, false, object);

		// A null lock means the rename cannot go ahead, so the dialog is disposed before any
		// component is built.
		if(((Lockable)this.object).getExclusiveLock() == null)
			dispose();
		else
		{
			setSize(340,140);
			setLocationRelativeTo(parent);
			init();
		}
	}

	private void init()
	{
		// Do not create the dialog if the user is in objectReadOnly mode
		if(modeReadOnly && !openReadOnly)
		{
			dispose();
			return;
		}

		JLabel nameLabel = new JLabel("New Name:");
		name = new RBTextField();
		// Names are capped at 50 characters in the field.
		name.setMaxLength(50);
		name.setText(object.getName());
		name.selectAll();

		JPanel namePanel = new JPanel();
		// One 100-pixel label column beside a field column that fills the remaining width, over a
		// 25-pixel row and a 5-pixel spacer row.
		double[][] size =
			{{100,TableLayout.FILL},{25,5}};
		namePanel.setLayout(new TableLayout(size));
		namePanel.add(nameLabel,"0,0");
		namePanel.add(name,"1,0");

		setMainComponent(namePanel);

		setVisible(true);
	}

	protected boolean validateInput()
	{
		if(Helper.isEmpty(name.getText()))
		{
			RBOptionPane.showMessageDialog(this,"Please enter a new name!",
				"Invalid Input",JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Check if user put leading / tailing spaces and warn them
		if(name.getText().length() != name.getText().trim().length())
		{
			// Only an explicit Yes continues; any other answer, including closing the prompt,
			// rejects the input.
			int response = RBOptionPane.showConfirmDialog(this,"Leading and trailing space characters will be trimmed.<br>" +
				"Do you want to continue?"
				,"Leading / trailing space chacters found",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);

			if (response != JOptionPane.YES_OPTION)
				return false;
		}

		// Make sure the name starts with a letter or number
		if(Character.isLetter(name.getText().trim().charAt(0)) ||
			Character.isDigit(name.getText().trim().charAt(0)))
		{}
		else
		{
			RBOptionPane.showMessageDialog(this,
				"The name must start with a letter or number!",
				"Invalid Input",JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	protected void process()
	{
		try
		{
			// If the new name is the same as the old name then
			// just close the dialog and do nothing else
			if(name.getText().trim().equals(oldName))
			{
				// The lock is released even when nothing changed, so leaving without renaming does
				// not keep the object locked.
				releaseLock();
				dispose();
				return;
			}

			// The name is set on the object before the server call so the type-specific calls
			// below carry it; the error path at the end undoes this.
			object.setName(name.getText().trim());

			// Each branch replaces object with what the server call returns. Report has no rename
			// call and is saved whole through addOrUpdateReport, and Project is renamed by id and
			// name only.
			if(object instanceof Datasource)
				object = tcon.renameDatasource((Datasource)object);
			else if(object instanceof Project)
				object = tcon.renameProject(object.getId(), object.getName());
			else if(object instanceof Rule)
				object = tcon.renameRule((Rule)object);
			else if(object instanceof Report)
				object = tcon.addOrUpdateReport((Report)object);
			else if(object instanceof UserFunction)
			{
				UserFunction function = (UserFunction)object;

				try
				{
					// A function not yet loaded is fetched in full first; because that replaces
					// object, the trimmed name is set again on the loaded copy. If the fetch fails
					// the error is only traced and the unloaded object is renamed.
					if(!function.isLoaded())
					{
						object = tcon.loadUserFunction(function.getId());
						object.setName(name.getText().trim());
					}
				}
				catch(FinderException e)
				{
					Trace.exception(e);
				}

				object = tcon.renameUserFunction((UserFunction)object);
			}

			releaseLock();
			setModified(true);
			dispose();
			// Returning here keeps the success path away from the name restore after the catch
			// blocks.
			return;
		}
		catch(LockException e)
		{
			RBOptionPane.showMessageDialog(this,"Could not rename this object because an administrator has revoked your lock!",
				"Object lock revoked",JOptionPane.ERROR_MESSAGE);

			Trace.debug("LockException: "+e.getMessage());
		}
		catch(InvalidInputException e)
		{
			RBException.handleGlobalError(e);
		}
		catch(FinderException e)
		{
			RBOptionPane.showMessageDialog(this,
				"Could not rename object because it has been deleted",
				"Object Deleted",JOptionPane.ERROR_MESSAGE);
		}
		catch(DuplicateEntryException e)
		{
			RBOptionPane.showMessageDialog(this,
				"An object with this name already exists! Please pick a different name.",
				"Invalid Input",JOptionPane.ERROR_MESSAGE);
		}
		catch (AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}
		catch(ExpiredSessionException e)
		{
			// When the session is restored the whole process is retried and this call returns,
			// leaving any name restore to the retry; otherwise execution falls through to the
			// restore below.
			if(RBException.handleExpiredSessionException(e, tcon))
			{
				process();
				return;
			}
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}

		// On exceptions, set the name back to what it was before
		object.setName(oldName);
	}
}
