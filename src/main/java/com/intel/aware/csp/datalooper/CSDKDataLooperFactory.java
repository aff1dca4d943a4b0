/*
 * Builds data loopers by type name from one lazily created shared instance. The private
 * constructor fills a map from each supported name to a creator. create looks the name up and lets
 * that creator pick either the v2 DataLooper.create path or a method of DataLooperFactory.DEFAULT.
 * Unknown names return null, and so do the two types that exist only on the v2 path.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

import java.util.HashMap;

public class CSDKDataLooperFactory {
   /**
    * Field initializers run before the constructor body, so this is set before any creator is
    * registered and can be reached through factory.
    */
   private DataLooperFactory looperFactory = DataLooperFactory.DEFAULT;
   
   /**
    * One implementation per type name; v2 selects which looper family is built.
    */
   interface ICreater  {
      public IDataLooper create(boolean v2);
   }
   
   /**
    * Keys must match the type argument of create exactly, including case.
    */
   private HashMap<String, ICreater > creators = new HashMap<String, ICreater>();   
   
   /**
    * Returns null for a type with no creator; for a known type it returns whatever that creator
    * builds, which can itself be null.
    */
   public IDataLooper create(String type, boolean v2) {
     if(!creators.containsKey(type)) return null;
     
     return creators.get(type).create(v2);
   }
   
   private static CSDKDataLooperFactory instance = null;
   
   /**
    * Synchronized so that concurrent first calls build only one instance; later calls return the
    * same object.
    */
   public static synchronized CSDKDataLooperFactory get() {
      if(instance == null) {
         instance = new CSDKDataLooperFactory();
      }
      return instance;
   }
   
   /**
    * Every creator is registered here and none is added later, so the set of supported names is
    * fixed once construction ends.
    */
   private CSDKDataLooperFactory() {
      // Captured so the anonymous creators can read this instance's looperFactory.
      final CSDKDataLooperFactory factory = this;
      
      {
         // Each entry passes its own key unchanged to the v2 DataLooper.create, so v2 names and
         // map keys must stay identical.
         creators.put("Activity", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("Activity");
               }
               else {
                  return factory.looperFactory.createActivityDataLooper(); 
               }
            }
         });
         
         creators.put("DevicePosition", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("DevicePosition");
               }
               else {
                  return factory.looperFactory.createDevicePositionDataLooper(); 
               }
            }
         });
         
         creators.put("EarTouch", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("EarTouch");
               }
               else {
                  return factory.looperFactory.createEarTouchDataLooper(); 
               }
            }
         });
         
         creators.put("Flick", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("Flick");
               }
               else {
                  return factory.looperFactory.createFlickDataLooper(); 
               }
            }
         });
         
         creators.put("Glyph", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("Glyph");
               }
               else {
                  return factory.looperFactory.createGlyphDataLooper(); 
               }
            }
         });
         
         creators.put("InstantActivity", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("InstantActivity");
               }
               else {
                  return factory.looperFactory.createInstantActivityDataLooper(); 
               }
            }
         });
         
         creators.put("Lift", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("Lift");
               }
               else {
                  return factory.looperFactory.createLiftDataLooper(); 
               }
            }
         });
         
         creators.put("Shaking", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("Shaking");
               }
               else {
                  return factory.looperFactory.createShakingDataLooper(); 
               }
            }
         });
       
         creators.put("PanZoomTilt", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("PanZoomTilt");
               }
               else {
                  return factory.looperFactory.createPanZoomTiltDataLooper(); 
               }
            }
         });
         
         creators.put("Tapping", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("Tapping");
               }
               else {
                  return factory.looperFactory.createTappingDataLooper(); 
               }
            }
         });
         
         creators.put("TerminalContext", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("TerminalContext");
               }
               else {
                  return factory.looperFactory.createTerminalContextDataLooper(); 
               }
            }
         });
         
         creators.put("UserDefinedGesture", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("UserDefinedGesture");
               }
               else {
                  return factory.looperFactory.createUDGDataLooper(); 
               }
            }
         });
         
         // StepCounter and StepDetector both call createPedometerDataLooper on the non-v2 path, so
         // both get the same kind of looper there.
         creators.put("StepCounter", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("StepCounter");
               }
               else {
                  return factory.looperFactory.createPedometerDataLooper(); 
               }
            }
         });
         
         creators.put("StepDetector", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("StepDetector");
               }
               else {
                  return factory.looperFactory.createPedometerDataLooper(); 
               }
            }
         });
          
         creators.put("AudioClassification", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("AudioClassification");
               }
               else {
                  return factory.looperFactory.createAudioDataLooper(); 
               }
            }
         });   
        
         // EnergyExpenditure has no non-v2 looper: with v2 false it logs an error and returns
         // null.
         creators.put("EnergyExpenditure", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("EnergyExpenditure");
               }
               else {
                 Log.e(TAG, "not supported datalooper");
                 return null; 
               }
            }
         });  
         
         // PedestrianDeadReckoning is likewise available only on the v2 path.
         creators.put("PedestrianDeadReckoning", new ICreater() {
            public IDataLooper create(boolean v2) {
               if(v2) {
                  return com.intel.aware.csp.datalooper.v2.DataLooper.create("PedestrianDeadReckoning");
               }
               else {
                 Log.e(TAG, "not supported datalooper");
                 return null; 
               }
            }
         });  
         
      }
      
   }
   /**
    * As a static field it is set when the class initializes, before get can run the constructor
    * whose creators log with it.
    */
   private static String TAG = "CSDKDataLooperFactory";

   
}
