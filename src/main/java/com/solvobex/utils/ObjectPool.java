/*
 * Keeps a free list of reusable objects per class, keyed by class name, and records in objsUsed
 * whether each object passed through is out on loan. Malloc pops from the list and first refills
 * an empty list with instances from the no-argument constructor. Free appends the object back to
 * its class's list.
 */
package com.solvobex.utils;

import java.util.HashMap;
import java.util.LinkedList;

public final class ObjectPool {

	private static final HashMap<String, LinkedList<Object>> pools = new HashMap<String, LinkedList<Object>>();
	private static final HashMap<Object, Boolean> objsUsed = new HashMap<Object, Boolean>();
	
	private ObjectPool() {
		// Do nothing
	}
	
    public synchronized static Object Malloc(Class cl, Object... objs) {
        LinkedList<Object> classObjList = pools.get(cl.getName());
        if(classObjList == null) {
        	classObjList = getClassObjsPool(cl, objs);
        }
        
        // getClassObjsPool fills the same list stored in pools, so the pop below sees the refill;
        // if every constructor call fails, the list stays empty and pop throws
        // NoSuchElementException.
        if(classObjList.isEmpty()) {
        	getClassObjsPool(cl, objs);
        }
        Object obj = classObjList.pop();
        objsUsed.put(obj, true);
        return obj;
    }
    
    public synchronized static void Free(Object obj) {
    	LinkedList<Object> classObjList = pools.get(obj.getClass().getName());
    	if(classObjList == null) {
    		classObjList = new LinkedList<Object>();
    		pools.put(obj.getClass().getName(), classObjList);
    	}
    	
    	// Any object is accepted, even one that never came from Malloc; isUsed then reads false
    	// for it.
    	objsUsed.put(obj, false);
    	classObjList.add(obj);
    }
    
    public synchronized static void clearClassPool(Class cl) {
    	LinkedList<Object> classObjList = pools.get(cl.getName());
    	// Only idle objects are dropped; an object still on loan starts a fresh list when it is
    	// freed.
    	if (classObjList != null) {
    		pools.remove(cl.getName());
            classObjList.clear();
        }
    }
    
    public synchronized static void clearAllPool() {
        pools.clear();
    }
    
    public synchronized static boolean isUsed(Object obj) {
    	Boolean used = objsUsed.get(obj);
        return used == null ? false : used.booleanValue();
    }
    
    private synchronized static LinkedList<Object> getClassObjsPool(Class cl, Object... objs) {
    	LinkedList<Object> classObjList = pools.get(cl.getName());
        if(classObjList == null) {
        	classObjList = new LinkedList<Object>();
        	pools.put(cl.getName(), classObjList);
        }
        
        // Makes four instances per refill, stopping at the first failure with whatever was made.
        for(int i = 0; i < 4; i++) {
        	try {
				classObjList.add(cl.newInstance());
			} catch (InstantiationException e) {
				e.printStackTrace();
                return classObjList;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
                return classObjList;
			}
        }
        
        return classObjList;
    }
}
