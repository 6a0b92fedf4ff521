package com.dravilin.rb.gui.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.KeyValueFunctionDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.TableDependency;
import com.dravilin.util.Trace;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Reference-counts read locks per datasource id and per key-value function id across the effect
 * actions of one rule frame. A lock is acquired on an id's first use and released when its last
 * user goes away. Actions sharing a datasource therefore hold a single lock.
 */
public class ReadLockHelper {
	/**
	 * Reference to the current TsunamiConn.
	 */
	private TsunamiConn tcon;

	/**
	 * Reference to the current RuleFrame.
	 */
	private RuleFrame ruleFrame;

	/**
	 * Keeps track of how many times a particular datasource is used by the locked EffectActions.
	 */
	private Map<Integer, Integer> usedDatasourceCounter;

	/**
	 * Keeps references to the datasources currently used by the locked EffectActions.
	 */
	private Map<Integer, Datasource> usedDatasources;

	/**
	 * Keeps track of how many times a particular key-value function is used by the locked EffectActions.
	 */
	private Map<Integer, Integer> usedFunctionCounter;

	/**
	 * Keeps references to the key-value functions currently used by the locked EffectActions.
	 */
	private Map<Integer, KeyValueFunction> usedFunctions;

	/**
	 * Creates a new <code>ReadLockHelper</code> to help out with acquiring and releasing read-locks in the current
	 * RuleFrame.
	 * 
	 * @param tcon
	 *            the TsunamiConn in which to issue the lock acquisitions and releases.
	 * @param ruleFrame
	 *            the associated RuleFrame.
	 */
	public ReadLockHelper(TsunamiConn tcon, RuleFrame ruleFrame) {
		setTCon(tcon);
		setRuleFrame(ruleFrame);

		usedDatasourceCounter = new HashMap<Integer, Integer>();
		usedDatasources = new HashMap<Integer, Datasource>();
		usedFunctionCounter = new HashMap<Integer, Integer>();
		usedFunctions = new HashMap<Integer, KeyValueFunction>();
	}

	private void setTCon(TsunamiConn tcon) {
		this.tcon = tcon;
	}

	private TsunamiConn getTCon() {
		return tcon;
	}

	private void setRuleFrame(RuleFrame ruleFrame) {
		this.ruleFrame = ruleFrame;
	}

	private RuleFrame getRuleFrame() {
		return ruleFrame;
	}

	/**
	 * Acquires all the necessary read-locks on the associated datasources and key-value functions.<br>
	 * Note: If the RuleFrame's new rule has already been added, no locks are acquired.
	 * 
	 * @param action
	 *            the EffectAction.
	 */
	public void acquireLock(EffectAction action) {
		// Once the new rule has been added, both acquiring and releasing do nothing, and the
		// counters stay as they were.
		if (getRuleFrame().isNewRuleAlreadyAdded()) {
			return;
		}

		// get all datasources/functions for this EffectAction
		HashMap<Integer, DatabaseDependency> dbMap = new HashMap<Integer, DatabaseDependency>();
        HashMap<Integer, TableDependency> tableMap = new HashMap<Integer, TableDependency>();
        HashMap<Integer, FieldDependency> fieldMap = new HashMap<Integer, FieldDependency>();
        HashMap<Integer, OtherDependency> otherMap = new HashMap<Integer, OtherDependency>();
		action.getDataDependencies(dbMap, tableMap, fieldMap, otherMap);

		HashMap<Integer, KeyValueFunctionDependency> functionMap = new HashMap<Integer, KeyValueFunctionDependency>();
		action.getFunctionDependencies(functionMap);

		// The dbMap and otherMap loops below both count datasources. A datasource present in both
		// maps is counted twice. releaseLock walks the same two maps, so it subtracts twice as
		// well.
		for (DatabaseDependency dep : dbMap.values()) {
            int id = dep.getDatasource().getId();
			// A counter of 0 is treated like no entry, because releaseLock leaves 0 in place
			// instead of removing the key. For example, two actions on datasource 7 give acquire →
			// 1 (lock taken), acquire → 2, release → 1, release → 0 (lock released).
			if (usedDatasourceCounter.get(id) != null && usedDatasourceCounter.get(id) != 0) {
                // increment usage counter
                usedDatasourceCounter.put(id, usedDatasourceCounter.get(id) + 1);
            } else {
                // acquire the read lock and start the counter from scratch (1)
                usedDatasourceCounter.put(id, 1);
                usedDatasources.put(id, dep.getDatasource());
                // acquireReadLock reports its own errors and does not throw, so the loop always
                // goes on to the next dependency.
                acquireReadLock(dep.getDatasource());
            }
		}

        for (OtherDependency dep : otherMap.values()) {
            int id = dep.getDatasource().getId();
            if (usedDatasourceCounter.get(id) != null && usedDatasourceCounter.get(id) != 0) {
                // increment usage counter
                usedDatasourceCounter.put(id, usedDatasourceCounter.get(id) + 1);
            } else {
                // acquire the read lock and start the counter from scratch (1)
                usedDatasourceCounter.put(id, 1);
                usedDatasources.put(id, dep.getDatasource());
                acquireReadLock(dep.getDatasource());
            }
        }

		for (KeyValueFunctionDependency dep : functionMap.values()) {
			int id = dep.getUserFunction().getId();
			if (usedFunctionCounter.get(id) != null && usedFunctionCounter.get(id) != 0) {
				// increment usage counter
				usedFunctionCounter.put(id, usedFunctionCounter.get(id) + 1);
			} else {
				// acquire the read lock and start the counter from scratch (1)
				usedFunctionCounter.put(id, 1);
				usedFunctions.put(id, dep.getUserFunction());
				acquireReadLock(dep.getUserFunction());
			}
		}
	}

	/**
	 * Releases all the necessary read-locks on the associated datasources and key-value functions.<br>
	 * Note: If the RuleFrame's new rule has already been added, no locks are released.
	 * 
	 * @param action
	 *            the EffectAction.
	 */
    public void releaseLock(EffectAction action) {
        // Must extract dependencies exactly as acquireLock does, so that each decrement matches an
        // earlier increment.
        if (getRuleFrame().isNewRuleAlreadyAdded()) {
            return;
        }

        // remove these datasources/functions from cache
        HashMap<Integer, DatabaseDependency> dbMap = new HashMap<Integer, DatabaseDependency>();
        HashMap<Integer, TableDependency> tableMap = new HashMap<Integer, TableDependency>();
        HashMap<Integer, FieldDependency> fieldMap = new HashMap<Integer, FieldDependency>();
        HashMap<Integer, OtherDependency> otherMap = new HashMap<Integer, OtherDependency>();
        action.getDataDependencies(dbMap, tableMap, fieldMap, otherMap);

        HashMap<Integer, KeyValueFunctionDependency> functionMap = new HashMap<Integer, KeyValueFunctionDependency>();
        action.getFunctionDependencies(functionMap);

        for (DatabaseDependency dep : dbMap.values()) {
            int id = dep.getDatasource().getId();
            // Expects every id here to have been counted by an earlier acquireLock for the same
            // action.
            int counter = usedDatasourceCounter.get(id);
            if (counter == 1) {
                // usage counter done, reset everything and release
                usedDatasourceCounter.put(id, 0);
                usedDatasources.remove(id);
                releaseReadLock(dep.getDatasource());
            } else {
                // decrement usage counter
                usedDatasourceCounter.put(id, --counter);
            }
        }

        for (OtherDependency dep : otherMap.values()) {
            int id = dep.getDatasource().getId();
            int counter = usedDatasourceCounter.get(id);
            if (counter == 1) {
                // usage counter done, reset everything and release
                usedDatasourceCounter.put(id, 0);
                usedDatasources.remove(id);
                releaseReadLock(dep.getDatasource());
            } else {
                // decrement usage counter
                usedDatasourceCounter.put(id, --counter);
            }
        }

		for (KeyValueFunctionDependency dep : functionMap.values()) {
			int id = dep.getUserFunction().getId();
			int counter = usedFunctionCounter.get(id);
			if (counter == 1) {
				// usage counter done, reset everything and release
				usedFunctionCounter.put(id, 0);
				usedFunctions.remove(id);
				releaseReadLock(dep.getUserFunction());
			} else {
				// decrement usage counter
				usedFunctionCounter.put(id, --counter);
			}
		}
	}

	/**
	 * Releases all acquired read-locks during the session.
	 */
	public void releaseAllLocks() {
		// Releases each cached object once, whatever its count. It then empties all maps so later
		// acquireLock calls start from scratch. Unlike the other two methods, it is not skipped
		// once the new rule has been added.
		for (Datasource ds : usedDatasources.values()) {
			releaseReadLock(ds);
		}
		usedDatasources.clear();
		usedDatasourceCounter.clear();

		for (KeyValueFunction function : usedFunctions.values()) {
			releaseReadLock(function);
		}
		usedFunctions.clear();
		usedFunctionCounter.clear();
	}

	/**
	 * Failures are shown or logged, never thrown, so callers cannot tell whether the lock was
	 * obtained. After a renewed session the call retries itself, once per renewal.
	 */
	private void acquireReadLock(RBObject object) {
		try {
			getTCon().acquireReadLock(object);
		} catch (IntegrityException e) {
			RBException.handleGlobalError(e);
		} catch (LockException e) {
			RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
					"Could not add action because datasource or function it uses is no longer available.<br> "
							+ "Error reported: " + e.getMessage(), "Action Error", JOptionPane.ERROR_MESSAGE);
			Trace.warn("LockException: " + e.getMessage());
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			if (RBException.handleExpiredSessionException(e, getTCon())) {
				acquireReadLock(object); // try again
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}

	/**
	 * Mirrors acquireReadLock, except that a LockException is only logged, with no dialog.
	 */
	private void releaseReadLock(RBObject object) {
		try {
			getTCon().releaseReadLock(object);
		} catch (LockException e) {
			Trace.warn("LockException: " + e.getMessage());
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			if (RBException.handleExpiredSessionException(e, getTCon())) {
				releaseReadLock(object); // try again
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}
}
