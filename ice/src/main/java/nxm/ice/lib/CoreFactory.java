/*
 * Builds a Core from command arguments. The four-argument getCore picks the implementation index
 * from /CORE against factoryList and the package from /COREOPT, or from an option after ';' in the
 * name. For the ICE case it also assembles port settings from /COREDEV. The three-argument getCore
 * then loads path.name$IMPL through Shell and records impl in the halo. Cores with impl CPU or
 * above then get native allocation with that configuration.
 */
package nxm.ice.lib;

import nxm.sys.lib.Args;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Shell;

/**
    Core and ICore factory, using JVM implementation by default. 
 
    
*/

public class CoreFactory
{

    /**
     * The index constants 0 to 6 follow these names in order, and the name for an index becomes
     * the class suffix in the three-argument getCore.
     */
    public final static String factoryList = "JVM,CPU,PHI,GPU,MLS,VHS,ICE";
    public final static int JVM = 0;
    public final static int CPU = 1;
    public final static int PHI = 2;
    public final static int GPU = 3;
    public final static int MLS = 4;
    public final static int VHS = 5;
    public final static int ICE = 6;


    public final static int ARRAY = 0;
    public final static int STREAM = 1;
    public final static int BUFFER = 2;

    public static Core getCore (String name, Args args)
    {
        String config = null;
        String opt = args.option;
        // "Filter;ice" splits into name "Filter" and option "ice"; a ';' in first position is not
        // split off.
        int i = name.indexOf(";");
        if (i > 0)
        {
            opt = name.substring(i + 1);
            name = name.substring(0, i);
        }
        opt = args.getS("/COREOPT",opt);
        String path = "nxm."+opt.toLowerCase()+".core";
        int impl = ICE,coreio = 1;
        // /CORE=ICEX selects ICE with coreio 0; any other value is looked up in factoryList with
        // JVM passed as the default.
        if (args.getS("/CORE").equals("ICEX")) coreio=0;
        else impl = args.getSelectionIndex("/CORE",factoryList,JVM,-1);
        
        //a VHS core with an explicit device runs as ICE
        if (impl == VHS && args.isPresent("/COREDEV")) impl = ICE;

        if (impl == ICE)
        {
            // "PIC1AUTO:CORE23" gives cindex 23, pmi 2, ci 3 and side (3+1)%2+1 = 1, so
            // IPORT=PM0CORE1 and OPORT=PM2CORE3; a negative port such as -3 becomes 43.
            String alias = args.getS("/COREDEV","PIC1AUTO:11");
            int ic = alias.indexOf(':');
            int cindex = 11;
            if (ic > 0)
            {
                String cport = alias.substring(ic+1);
                if (cport.startsWith("CORE")) cport=cport.substring(4);
                cindex = Convert.s2l(cport);
                if (cindex < 0) {cindex=40-cindex;}
                alias=alias.substring(0,ic);
            }
            int pmi = cindex/10;
            int ci  = cindex % 10;
            int side = (ci + 1) % 2 + 1;

            config = MDevIce.getConfig(args,alias);
            // Ports are appended only when the device configuration does not already set them.
            if (config.indexOf(",IPORT=") < 0) config+=",IPORT=PM0CORE"+side;
            if (config.indexOf(",OPORT=") < 0) config+=",OPORT=PM" + pmi + "CORE" + ci;
            config+=",COREIO=" + coreio;
        }
        Core core = getCore(path,name,impl);

        if (core != null && args.getState("/XAB"))
        {
            // Bit 8 is set before allocNative, so it reaches the native side through FLGS.
            core.halo.flgs |= 8;
        }

        // config stays null unless impl is ICE.
        if (impl >= CPU) core.allocNative(config);
        return core;
    }
  
    public static Core getCore (String path, String name, int impl)
    {
        // Path nxm.ice.core, name Foo and impl 0 give the class name nxm.ice.core.Foo$JVM.
        name = path+"."+name+"$"+Parser.get(factoryList,impl,-1);
        Core core = (Core) Shell.getInstanceForClassName(name);
        core.halo.impl=impl;
        return core;
    }

    public static byte getDataType(int impl)
    {
        // VHS and ICE share one data type code, and every other impl gets another.
        if (impl == VHS) return 73;
        if (impl == ICE) return 73;
        return 70;
    }
    
    
    public static class TypeDef
    {
    }
}
