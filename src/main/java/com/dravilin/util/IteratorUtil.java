package com.dravilin.util;

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * IteratorUtil
 *
 * Collection of iteration utils to ease iterating thru rb collections 
 */
public class IteratorUtil {

    private IteratorUtil() {}

    /**
     * Determine if one tables list is a subset of another.
     * i.e. Are the tables in tablesToCheck in tablesToCheckWithin
     *
     * @param tablesToCheck nodes that should be contained in the supposed superset
     * @param tablesToCheckWithin nodes that are supposedly a superset of tablesToCheck
     * @return true if tablesToCheck is a subset of tablesToCheckWithin
     */
    public static boolean tablesSubsetOf(LinkedList tablesToCheck, LinkedList tablesToCheckWithin) {
    	// Matches on full name, case-insensitively; both lists must hold only Table objects, and
    	// an empty tablesToCheck always returns true.
    	HashMap<String, Table> tablesToCheckWithinMap = new HashMap<String, Table>();
     	Iterator i = tablesToCheckWithin.iterator();
     	while(i.hasNext()) {
     		Table table = (Table) i.next();
     		tablesToCheckWithinMap.put(table.getFullName().toLowerCase(), table);
      }

     	i = tablesToCheck.iterator();
     	while(i.hasNext()) {
     		Table table = (Table) i.next();
     		if (!tablesToCheckWithinMap.containsKey(table.getFullName().toLowerCase())) {
     			return false;
     		}
      }
      return true;
    }
    
    /**
     * Determine if one datasource list is a subset of another.
     * i.e. Are the datasources in datasourcesToCheck in datasourcesToCheckWithin
     *
     * @param datasourcesToCheck datasources that should be contained in the supposed superset
     * @param datasourcesToCheckWithin datasources that are supposedly a superset of datasourcesToCheck
     * @return true if datasourcesToCheck is a subset of datasourcesToCheckWithin
     */
    public static boolean datasourcesSubsetOf(LinkedList datasourcesToCheck, LinkedList datasourcesToCheckWithin) {
    	// Matches on datasource id only; an empty datasourcesToCheck always returns true.
    	HashMap<Integer, Datasource> datasourcesToCheckWithinMap = new HashMap<Integer, Datasource>();
     	Iterator i = datasourcesToCheckWithin.iterator();
     	while(i.hasNext()) {
     		Datasource datasource = (Datasource) i.next();
     		datasourcesToCheckWithinMap.put(datasource.getId(), datasource);
      }

     	i = datasourcesToCheck.iterator();
     	while(i.hasNext()) {
     		Datasource datasource = (Datasource) i.next();
     		if (!datasourcesToCheckWithinMap.containsKey(datasource.getId())) {
     			return false;
     		}
      }
      return true;
    }
    
    /**
     * Gets whether tableToCheck has duplicates in within dsTables (list of tables
     * in a dataset) based on the table's name.
     * 
     * @param dsTables Tables within a dataset
     * @param tableToCheck Table of which this method will check for existence within dsTables
     * @return returns whether tableToCheck is on the list (dsTables)
     */
    public static boolean listContainsTable(ArrayList<Table> dsTables, Table tableToCheck){
      Iterator i = dsTables.iterator();
      // Compares the short name, not the full name, so a table counts as present when only its
      // name matches.
      for (Table tempTable: dsTables) {
          if(tempTable.getName().toLowerCase().equals(tableToCheck.getName().toLowerCase())) {
              return true;
          }
      }
      return false;
    }
    
    /**
     * Returns the tables in tablesToCheck whose lowercased name is absent from
     * tablesToCheckAgainst, keyed by that name in first-seen order.
     */
    public static LinkedHashMap getMissingTables(LinkedList tablesToCheck, LinkedList tablesToCheckAgainst) {
      LinkedHashMap missingTables = new LinkedHashMap();
     	LinkedHashMap tablesToCheckAgainstHash = new LinkedHashMap();
     	Iterator i = tablesToCheckAgainst.iterator();
     	while(i.hasNext()) {
     		Table table = (Table) i.next();
     		tablesToCheckAgainstHash.put(table.getName().toLowerCase(), table);
      }
      
     	i = tablesToCheck.iterator();
     	while(i.hasNext()) {
     		Table table = (Table) i.next();
     		// Duplicate names collapse to one entry; a later duplicate replaces the value but
     		// keeps the first position.
     		if(!tablesToCheckAgainstHash.containsKey(table.getName().toLowerCase())) {
     			missingTables.put(table.getName().toLowerCase(), table);
     		}
      }
      return missingTables;
    }
    
    /**
     * Same as getMissingTables but keyed by datasource id instead of name.
     */
    public static LinkedHashMap getMissingDatasources(LinkedList datasourcesToCheck, LinkedList datasourcesToCheckAgainst) {
      LinkedHashMap missingDatasources = new LinkedHashMap();
     	LinkedHashMap datasourcesToCheckAgainstHash = new LinkedHashMap();
     	Iterator i = datasourcesToCheckAgainst.iterator();
     	while(i.hasNext()) {
     		Datasource ds = (Datasource) i.next();
     		datasourcesToCheckAgainstHash.put(ds.getId(), ds);
      }
      
     	i = datasourcesToCheck.iterator();
     	while(i.hasNext()) {
     		Datasource ds = (Datasource) i.next();
     		if(!datasourcesToCheckAgainstHash.containsKey(ds.getId())) {
     			missingDatasources.put(ds.getId(), ds);
     		}
      }
      return missingDatasources;
    }
}
