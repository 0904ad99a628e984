/*
 * Decides, as an installer selection expression, whether the current install job may go ahead on
 * this operating system. evaluate returns OK at once when the disableOSPrereqChecking property is
 * true, when the job has no offering, or when the agent is not checking prerequisites or the job
 * is not an install. Otherwise it gets one checker per listed OS entry from OSPrereq.getInstance
 * and runs the level check, then the patch check, on each. The first entry passing both ends
 * evaluation with OK; otherwise flags gathered across entries choose an ERROR or WARNING status,
 * with links picked by setSupportLinks from the offering id.
 */
package com.ibm.ws.osprereq.check;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.logging.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OSPrereqSelector implements ISelectionExpression {
    public static final String COPYRIGHT = "(c) Copyright Vendor Inc. 2009, 2011.";
    private static final String PLUGIN_ID = "com.ibm.bpm.osprereq.check.new";
    /**
     * System property name; checks are turned off only when its value is "true", ignoring case.
     */
    private static final String DISABLE_OS_PREREQ_CHECKING = "disableOSPrereqChecking";
    // Support links for non-BPM base offerings            
    public static final String SYSTEM_REQUIREMENT_URL = "http://www.vendor.example/support/docview.wss?rs=180&uid=swg27006921";
    /**
     * The public pair is also what setSupportLinks falls back to for any offering id it does not
     * list.
     */
    public static final String RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=180&uid=swg27004980";
    // Support links for BPM offerings
    private static final String BPMPS_SYSTEM_REQUIREMENT_URL = "http://www-01.vendor.example/support/docview.wss?uid=swg27021019";
    private static final String BPMPS_RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=2307&uid=swg27006649";
    private static final String BPMEXP_SYSTEM_REQUIREMENT_URL = "http://www-01.vendor.example/support/docview.wss?uid=swg27021017";
    private static final String BPMEXP_RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=2307&uid=swg27006649";
    private static final String BPMSTD_SYSTEM_REQUIREMENT_URL = "http://www-01.vendor.example/support/docview.wss?uid=swg27021018";
    private static final String BPMSTD_RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=2307&uid=swg27006649";
    private static final String WPS_SYSTEM_REQUIREMENT_URL = "http://www-01.vendor.example/support/docview.wss?uid=swg27021019";
    private static final String WPS_RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=2307&uid=swg27006649";
    private static final String BSPACE_SYSTEM_REQUIREMENT_URL = "http://www14.software.vendor.example/webapp/wsbroker/redirect?version=wbpm750&product=ebpm-dist&topic=infocenter";
    private static final String BSPACE_RECOMMENDED_FIXES_URL = "http://www14.software.vendor.example/webapp/wsbroker/redirect?version=wbpm750&product=ebpm-dist&topic=infocenter";
    /**
     * Plain text rather than links; it is bound into the messages where a link would go.
     */
    private static final String DB2EXP_SYSTEM_REQUIREMENT_URL = "for your product";
    private static final String DB2EXP_RECOMMENDED_FIXES_URL = "for your product";
    private static final String WBM_SYSTEM_REQUIREMENT_URL = "http://www-01.vendor.example/support/docview.wss?uid=swg27021022";
    private static final String WBM_RECOMMENDED_FIXES_URL = "http://publib.vendor.example/infocenter/dmndhelp/v7r0mx/topic/com.vendor.btools.help.monitor.inst.doc/plan/prep_detail_req.html";
    private static final String WPBS_SYSTEM_REQUIREMENT_URL = "http://www.vendor.example/support/docview.wss?rs=4186&context=SSCP4Q&uid=swg27017041";
    private static final String WPBS_RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=4186&context=SSCP4Q&uid=swg27017041";
    // Support links for WBSF offerings
    private static final String WBSF_SYSTEM_REQUIREMENT_URL = "http://www-01.vendor.example/software/integration/wbsf/sysreqs/index.html";
    private static final String WBSF_RECOMMENDED_FIXES_URL = "http://www-01.vendor.example/software/integration/wbsf/support/download.html";
    // Support links for WDPE offerings
    private static final String WDPE_SYSTEM_REQUIREMENT_URL = "http://www-01.vendor.example/software/integration/wdpe/requirements/";
    private static final String WDPE_RECOMMENDED_FIXES_URL = "http://www-01.vendor.example/support/docview.wss?rs=36&amp;uid=swg27016942";
    // Support links for WESB offerings
    private static final String WESB_SYSTEM_REQUIREMENT_URL = "http://www.vendor.example/support/docview.wss?rs=2307&context=SSQH9M&uid=swg27016092";  
    private static final String WESB_RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=180&context=SSEQTP&uid=swg27007485"; 
    //Support links for WPSCLIENT offering
    private static final String WPSCLIENT_SYSTEM_REQUIREMENT_URL = "http://www.vendor.example/support/docview.wss?rs=2307&context=SSQH9M&uid=swg27016092";  
    private static final String WPSCLIENT_RECOMMENDED_FIXES_URL = "http://www.vendor.example/support/docview.wss?rs=2307&uid=swg27006649";
    
    // Support links to be used
    private static String currentSystemReqURL = "http://www.vendor.example/support/docview.wss?rs=180&uid=swg27006921";
    /**
     * Static and overwritten by each setSupportLinks call, so they always reflect the latest
     * offering id evaluated; the starting values equal the fallback pair.
     */
    private static String currentRecommendedFixesURL = "http://www.vendor.example/support/docview.wss?rs=180&uid=swg27004980";
    
    @Override
    public IStatus evaluate(EvaluationContext context) {
    	Logger.getGlobalLogger().debug(this.getClass().getName() + " - evaluate()");
        if(skipOSPrereqChecking()) {
        	Logger.getGlobalLogger().debug("Installation is running with operating system prerequisite check disabled");
            return Status.OK_STATUS;
        } else {

            // The evaluation context must be an IAdaptable; the agent and job are fetched through
            // getAdapter.
            IAdaptable adaptable = (IAdaptable)context;
            IAgent agent = (IAgent)adaptable.getAdapter(IAgent.class);
            IAgentJob job = (IAgentJob)adaptable.getAdapter(IAgentJob.class);
            
            // With no offering there is no id to locate an XML file, so the job passes.
            if(job.getOffering() == null) {
                return Status.OK_STATUS;
            }

            String offeringId = job.getOffering().getIdentity().getId();
            Logger.getGlobalLogger().debug("offeringId: " + offeringId);

            // Flags gathered across all entries; after the loop patchFail outranks
            // osHigherThanSupportedPass, which outranks osLevelFail.
            boolean osLevelFail = false;
            boolean osHigherThanSupportedPass = false;
            boolean patchFail = false;

            // Outside this block no check runs and evaluation ends with OK.
            if(agent.isCheckingPrerequisites() && job.isInstall()) {
                String errorMessage = null;
                // One checker per osprereq/os entry for this platform; with no XML file the array
                // is empty and the loop is skipped, ending in OK.
                OSPrereq[] osPrereq = OSPrereq.getInstance(PLUGIN_ID, offeringId);
                
                for(int i=0; i<osPrereq.length; i++) {
                    
                    try {
 
                        int osLevelResult = osPrereq[i].isOSLevelSupported();
                        
                        // A level other than an exact match skips the patch check for this entry
                        // and only sets a flag: a lower or unmatched OS sets osLevelFail, a newer
                        // one osHigherThanSupportedPass.
                        if(osLevelResult != OSPrereq.VERSION_EQUAL) {
                            switch(osLevelResult) {
                            case OSPrereq.OS_NOT_SUPPORTED:
                                osLevelFail = true;
                                break;
                            case OSPrereq.OS_HIGHER_THAN_SUPPORTED:
                                osHigherThanSupportedPass = true;
                                break;
                            default:
                                break;
                            }
                            // continue checking the remaining OS levels
                            continue;        
                        }
                        
                        // Reached only for an exact level match.
                        int patchLevelMatchResult = osPrereq[i].isOSPatchLevelSupported();
                        
                        // isOSPatchLevelSupported returns only OS_PATCH_NOT_SUPPORTED or
                        // VERSION_EQUAL, so default means every patch passed: OK is returned at
                        // once, ignoring later entries and flags already set.
                        switch (patchLevelMatchResult) {
                        case OSPrereq.OS_PATCH_NOT_SUPPORTED:
                            patchFail = true;
                            //Append the patch error messages
                            OSInfo info = osPrereq[i].getOSInfo(i);
                            
                            for(int j = 0; j < info.getPatchSize(); j ++) {
                                
                                boolean patchFlag = info.getPatchFlag(j);
                                Logger.getGlobalLogger().debug("Patch flag: "+patchFlag);
                                
                                if(patchFlag == false) {
                                    
                                    // A detected but lower version uses the _lower text; nothing
                                    // detected (EMPTY) switches to the _none text.
                                    String oneErrorMessage = Messages.os_patch_not_supported_description_lower;
                                    
                                    String detectedPatchVersion = info.getDetectedPatchVersion(j);
                                    if(detectedPatchVersion.equals(OSPrereq.EMPTY)) {
                                        oneErrorMessage = Messages.os_patch_not_supported_description_none;
                                    }
                                    
                                    // The first argument is the patch name and detected version
                                    // joined by a space, e.g. "name 1.2"; with nothing detected it
                                    // ends in a trailing space.
                                    oneErrorMessage = NLS.bind(oneErrorMessage, getOSPatchName(info,j) + " " + detectedPatchVersion, info.getOSPatchDescription(j));
                                    
                                    // Failing patches from every entry are joined by newlines into
                                    // one message.
                                    if(errorMessage != null) {
                                        errorMessage = errorMessage + "\n" + oneErrorMessage;
                                    } else {
                                        errorMessage = oneErrorMessage;
                                    }
                                }
                            }
                            break;
                        default:
                            return Status.OK_STATUS;
                        }
                    } catch (Exception e) {
                    	// Any exception from a check, such as NumberFormatException from an
                    	// unparsable version, ends evaluation with a general error; details go
                    	// only to the debug log.
                    	Logger.getGlobalLogger().debug(e.getCause());
                    	Logger.getGlobalLogger().debug(e.getStackTrace());
                        return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, Messages.os_general_exception, null);
                    }
                }
                //Set support links based on offeringId
                  setSupportLinks(offeringId);
                //Return appropriate error message based on flag
                if(patchFail) {
                    // Patch failures outrank the other flags; the message gets the requirements
                    // link and the joined patch errors.
                    return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(Messages.os_patch_not_supported_message, currentSystemReqURL, errorMessage), null);
                } else if(osHigherThanSupportedPass) {
                    // A newer OS than listed is only a warning, given when no patch failed; both
                    // links go into the message.
                    return new Status(IStatus.WARNING, PLUGIN_ID, IStatus.OK, NLS.bind(Messages.os_higher_than_supported_message, currentSystemReqURL, currentRecommendedFixesURL), null);
                } else if (osLevelFail) {
                    // An unsupported level is an error only when no entry was newer than listed
                    // and no patch failed.
                    return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(Messages.os_not_supported_message, currentSystemReqURL), null);
                }
            }
            // Also reached when checks ran but set no flag, for example when there were no
            // entries.
            return Status.OK_STATUS;
        }     
   }
    
    private String getOSPatchName(OSInfo info, int i) {
    	Logger.getGlobalLogger().debug(this.getClass().getName() + " - getOSPatchName()");
        // On Windows the shown name is the first run of non-digits in the description, trimmed:
        // "Service Pack 1" gives "Service Pack"; a description with no non-digit makes start()
        // throw.
        if(OSPrereq.isWindows()) {
            Logger.getGlobalLogger().debug("Windows OS - obtaining patch name from patch description");
            String name = info.getOSPatchDescription(i);
            Pattern pattern = Pattern.compile("\\D+");
            Matcher matcher = pattern.matcher(name);
            matcher.find();
            return name.substring(matcher.start(), matcher.end()).trim();
        } else {
            Logger.getGlobalLogger().debug("Non-Windows OS - obtaining patch name");
            return info.getOSPatchName(i);
        }
    }

    
    private boolean skipOSPrereqChecking() {
        Logger.getGlobalLogger().debug(this.getClass().getName() + " - skipOSPrereqChecking()");
        String value = System.getProperty(DISABLE_OS_PREREQ_CHECKING);
        // Boolean.valueOf gives true only for "true", ignoring case; an unset property (null)
        // gives false, so checking stays on.
        boolean skipChecking = Boolean.valueOf(value);
        Logger.getGlobalLogger().debug("System.getProperty(\"disableOSPrereqChecking\"): " + value);
        Logger.getGlobalLogger().debug("Boolean.valueOf(property).booleanValue(): " + skipChecking);
        return skipChecking;
    }
    
    
    /**
     * Picks the link pair by exact offering id match; any id not listed gets the public fallback
     * pair, and the four ids in the second-to-last branch share one plain-text pair.
     */
    private void setSupportLinks(String currentOfferingId) {
        //For WPS offering
        if(currentOfferingId.equals("com.ibm.ws.WPS75")) {
            currentSystemReqURL = WPS_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = WPS_RECOMMENDED_FIXES_URL;
        //For BPM offerings    
        } else if(currentOfferingId.equals("com.ibm.ws.WBPMPS")) {
            currentSystemReqURL = BPMPS_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = BPMPS_RECOMMENDED_FIXES_URL;
        //For BPM EXP offerings
        } else if(currentOfferingId.equals("com.ibm.ws.WBPMEXP")) {
            currentSystemReqURL = BPMEXP_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = BPMEXP_RECOMMENDED_FIXES_URL;
        //For BPM STD  offerings    
        } else if(currentOfferingId.equals("com.ibm.ws.WBPMSTD")) {
            currentSystemReqURL = BPMSTD_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = BPMSTD_RECOMMENDED_FIXES_URL;
        //For WESB    
        } else if(currentOfferingId.equals("com.ibm.ws.WESB75")) {
            currentSystemReqURL = WESB_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = WESB_RECOMMENDED_FIXES_URL;
        //For WPS Client
        } else if(currentOfferingId.equals("com.ibm.ws.WPSCLIENT75")){
        	currentSystemReqURL = WPSCLIENT_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = WPSCLIENT_RECOMMENDED_FIXES_URL;
         //For WPBS75
        } else if(currentOfferingId.equals("com.ibm.ws.WPBS75")){
        	currentSystemReqURL = WPBS_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = WPBS_RECOMMENDED_FIXES_URL;
        //For WBM75
        } else if(currentOfferingId.equals("com.ibm.ws.WBM75")){
        	currentSystemReqURL = WBM_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = WBM_RECOMMENDED_FIXES_URL;
        //For WDPE75
        } else if(currentOfferingId.equals("com.ibm.ws.WDPE75")){
        	currentSystemReqURL = WDPE_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = WDPE_RECOMMENDED_FIXES_URL;
        //For WBSF
        } else if(currentOfferingId.equals("com.ibm.wbsf.fp75")){
        	currentSystemReqURL = WBSF_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = WBSF_RECOMMENDED_FIXES_URL;
        //For BSPACE
        } else if(currentOfferingId.equals("com.ibm.ws.bspace75")){
        	currentSystemReqURL = BSPACE_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = BSPACE_RECOMMENDED_FIXES_URL;
        //For DB2EXP   
        } else if(currentOfferingId.equals("com.ibm.ws.DB2EXP97.winia64") || currentOfferingId.equals("com.ibm.ws.DB2EXP97.winia32") || 
        		   currentOfferingId.equals("com.ibm.ws.DB2EXP97.linuxia32") || currentOfferingId.equals("com.ibm.ws.DB2EXP97.linuxia64")){
        	currentSystemReqURL = DB2EXP_SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = DB2EXP_RECOMMENDED_FIXES_URL;
        //For all non-BPM offerings    
        } else {
            currentSystemReqURL = SYSTEM_REQUIREMENT_URL;
            currentRecommendedFixesURL = RECOMMENDED_FIXES_URL;
        }
    }
}
