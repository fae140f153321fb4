package com.st.microxplorer.plugins.ip.usart.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * To manage IP.
 */
public class UsartManager implements UsartConstants
{
    /** The IP to configure */
    private IP m_clIp;

    /** The RCC service*/
    private RCCService m_clRccService;
    
    /** To manage the GUI parameters  */
    private ParamManager m_clParameterManager;
    
    /** Current IP Instance Name */
    private String m_clIpInstanceName;
    
    /** List of all forbidden parameters */
    private List<String> m_clParamInvalidNameList;
    
    /** Create the logger */
    static final Logger log = LogManager.getLogger(UsartManager.class
            .getName());
    
    /**
     * Find the clock related to the IP.
     * 
     * @param clIp
     */
    public UsartManager(IP clIp, ParamManager clParameterManager)
    {
        // Fields are set, IP parameters refreshed and the invalid list created before clockChange,
        // because clockChange reads the parameters and adds to the list. It runs only when the
        // manager has parameters, and its results are written back at once.
        m_clIp = clIp;
        m_clParameterManager = clParameterManager;
        
        // Update all parameters in IP.
        m_clParameterManager.updateIpParameters();
        
        if (m_clRccService == null)
        {
        	m_clRccService=MxSystem.getMxMcu().getRCCService();
        }
        if (m_clIpInstanceName == null)
        {
        	m_clIpInstanceName = m_clIp.getInstanceName();
        }
        
        // Create the invalid list.
        m_clParamInvalidNameList = new ArrayList<String>();
        
        if (m_clParameterManager.getIpParameters().size() != 0)
        {
	        clockChange(false);
        }
    }
    
    /**
     * If the clock source can be change, we must catch the new value
     * and change the min/max value.
     * 
     * if UpdateAfter is true, the parameters updated are not set in IP and
     * the function return the list of parameters updated.
     * 
     * @param  bUpdateAfter
     *         true if the update is done after the function or before
     * @return list of parameters updated (for after update)
     */
    public List<Parameter> clockChange(boolean bUpdateAfter)
    {
        // Never returns null; the list may be empty.
        Parameter clParameter = null;
        List<Parameter> clFullUpdateParamList = null;
        
        // Create the return list for update.
        clFullUpdateParamList = new ArrayList<Parameter>();
        
        // Bounds are refreshed before verifyValueBaudRate below, because its range test reads
        // them.
        clParameter = this.getParameter(Parameter_BaudRateCte);
        if (clParameter != null && clParameter.getHasCheck())
        {
        	this.verifyMinMaxBaudRate(clParameter);
        }

        // Check Prescaler.
        clParameter = this.getParameter(Parameter_PrescalerCte);
        if (clParameter != null)
        {
            // Prescaler is checked first, and its result list is merged with BaudRate's into one
            // list.
            List<Parameter> clUpdateParamList =
                    this.verifyValuePrescaler(null,clParameter, this.getParameter(Parameter_ClockPrescalerCte), true);
            if (clUpdateParamList != null)
            {
                clFullUpdateParamList.addAll(clUpdateParamList);
            }
        }
        else if (m_clParamInvalidNameList != null)
        {
            // Clear list (Prescaler fixed).
            int iIndex = m_clParamInvalidNameList.indexOf(Parameter_PrescalerCte);
            // Without a Prescaler parameter, earlier Prescaler and ClockPrescaler entries are
            // dropped so they no longer count as errors. Only one entry of each is removed.
            if (iIndex != -1)
            {
                m_clParamInvalidNameList.remove(iIndex);
            }
            iIndex = m_clParamInvalidNameList.indexOf(Parameter_ClockPrescalerCte);
            if (iIndex != -1)
            {
                m_clParamInvalidNameList.remove(iIndex);
            }
        }

        // Check BaudRate.
        clParameter = this.getParameter(Parameter_BaudRateCte);
        if (clParameter != null && clParameter.getHasCheck())
        {
            List<Parameter> clUpdateParamList =
        	        this.verifyValueBaudRate(null,clParameter, true);
            if (clUpdateParamList != null)
            {
                clFullUpdateParamList.addAll(clUpdateParamList);
            }
        }

        // Update the parameters returned.
        if (!bUpdateAfter && !clFullUpdateParamList.isEmpty())
        {
            // With bUpdateAfter false the changed parameters are written to the manager here; with
            // true the caller receives them to write later.
            for (Parameter clParamLoop:clFullUpdateParamList)
            {
                m_clParameterManager.setParameter(clParamLoop);
            }
        }
        
        // Every name still listed is marked invalid again after the write-back, whichever check
        // added it.
        if ( this.isErrorDetected())
        {
        	for (String clParamName : m_clParamInvalidNameList)
	        {
        		Parameter clParam = this.getParameter(clParamName);
        		if (clParam != null)
	        	{
        			clParam.setValid(false);
	        	}
	        }
        }
        m_clParameterManager.hasOnlyValidValues();
        return clFullUpdateParamList;
    }
    
    /**
     * Retrun all parameters with invalid content.
     * 
     * @return the paramlist
     */
    public List<String> getParamInvalidList()
    {
        // The live list is returned, so changes made by the caller affect isErrorDetected.
        return m_clParamInvalidNameList;
    }
    
    /**
     * Clear the list of invalid parameter. 
     */
    public void clearParamInvalidList()
    {
        if (m_clParamInvalidNameList != null)
        {
            // Only the list is emptied; valid flags on the parameters are not reset here.
            m_clParamInvalidNameList.clear();
        }
    }
    
    /**
     * Give the status of the invalid list.
     * 
     * @return true or false
     */
    public boolean isErrorDetected()
    {
        boolean bReturn = false;
        if (m_clParamInvalidNameList != null)
        {
        	// True when at least one name is listed, duplicates included.
        	bReturn = !m_clParamInvalidNameList.isEmpty();
        }
        return bReturn;
    }
    
    /**
     * Set the baudrate value parameter.
     * This function is called by all the parameters linked to this change.
     * 
     * clSourceParameter is the parameter that changed (BaudRate or OverSampling).
     */
    public List<Parameter> verifyValueBaudRate(Component clParent, 
    		                                   Parameter clSourceParameter,
            						           boolean bFirstVerify)
    {
        // Returns null when nothing needs refreshing, otherwise a one-element list with the
        // parameter whose value or validity changed. The source may be BaudRate or OverSampling;
        // the other value is read from its own parameter.
        List<Parameter> clUpdateParam = null;
        
        boolean bOverSample = false;

        double dClockFrequency = 0;
        double dOverSample = 16;
        double dBaudRate = 0;
        
        int iClockPrescaler;

        String sErrorSentence = "";
 
        // Get Clock Frequency.
        if (m_clRccService != null)
        {
            dClockFrequency = m_clRccService.getClockFrequency(m_clIp.getInstanceName());
        }
        
        // Get Source clock Prescaler.
        Parameter clSourcePresParameter = this.getParameter(Parameter_ClockPrescalerCte);
        iClockPrescaler = 1;
        if (clSourcePresParameter != null)
        {
      	   String sClockPrescaler=clSourcePresParameter.getCurrentValue().replaceAll("[^0-9]", "");
      	   // Only the digits are kept before decoding.
      	   iClockPrescaler = decodeString(sClockPrescaler);
        }
        
        // Verify Frequency.
        if (dClockFrequency > 0)
        {
            // The source is first cleared of its invalid state and list entry so it is judged
            // afresh. With no clock frequency the check is skipped and only the range test below
            // runs.
            if (!clSourceParameter.getValid())
            {
                clSourceParameter.setValid(true);
                int iIndex = m_clParamInvalidNameList.indexOf(clSourceParameter.getName());
                if (iIndex != -1)
                {
                	m_clParamInvalidNameList.remove(iIndex);
                }
            }
            // If parameter is BaudRate -> get the value
            // If parameter is OverSampling -> get the value
            if (clSourceParameter.getName().equals(Parameter_BaudRateCte))
            {
                dBaudRate = decodeString(clSourceParameter.getCurrentValue());
          	    // Get the OverSampling Parameter.
                Parameter clParameter = this.getParameter(Parameter_OverSamplingCte);
                // Any OverSampling text containing "8" selects 8; otherwise 16 is used.
                if (clParameter != null && clParameter.getCurrentValue().contains("8"))
                {
                    dOverSample = 8; 
                }
            }
            else // Parameter OverSampling
            {
                bOverSample = true;
                // Get OverSampling - 16 by default.
                if (clSourceParameter.getCurrentValue().contains("8"))
                {
                    dOverSample = 8; 
                }
                // Get the Baudrate Parameter.
                Parameter clParameter = this.getParameter(Parameter_BaudRateCte);
                if (clParameter != null)
                {
                    dBaudRate = decodeString(clParameter.getCurrentValue());
                }
            }
            sErrorSentence =
                    this.verificationBaudRate(clParent, dClockFrequency, dBaudRate,
                    		iClockPrescaler, dOverSample, bOverSample, !bFirstVerify);
        }
        
        // After verify the return the result !!!!
        // Three solution -> The first verify is correct and everything is ok.
        if (sErrorSentence.isEmpty() )
        {
            // -> Do nothing.
        }
        else // Show an error and correct the error.
        {
        	// bFirstVerify is true for clock-driven rechecks, which show no dialog and do not fall
        	// back to the previous value.
        	if (!bFirstVerify)
        	{
                JOptionPane.showMessageDialog(clParent, sErrorSentence,
                                       "Parameter Error", JOptionPane.ERROR_MESSAGE);            		
            	// Try to correct the user wrong setting. Test the previous value.
        		
        		dBaudRate = decodeString(clSourceParameter.getPreviousValue());
                sErrorSentence =
                        this.verificationBaudRate(clParent, dClockFrequency, dBaudRate,
                        		iClockPrescaler, dOverSample, bOverSample, false);
                if (sErrorSentence.isEmpty()) // the old value is correct !!!
		        {
		            clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());
			        // Show the value in the parameter table.
		            clUpdateParam = new ArrayList<Parameter>();
		            clUpdateParam.add(clSourceParameter);
		        }
        	}
            if (!sErrorSentence.isEmpty())
        	{
        	    // Old value in the same case as the new one -> we invalidate the operation.
                clSourceParameter.setValid(false);
                // Names are added without checking for an existing entry, so the list can hold
                // duplicates, and each indexOf/remove drops one of them.
                m_clParamInvalidNameList.add(clSourceParameter.getName());	
                // Show the value in the parameter table.
                clUpdateParam = new ArrayList<Parameter>();
                clUpdateParam.add(clSourceParameter);          
        	}
        }
        
        // If no error detected -> Test if the baudrate is between min and max.
        // Invalidate the parameter in error and return it.
        if (clUpdateParam == null)
        {
        	Parameter clParameter = null;
        	
        	if (clSourceParameter.getName().equals(Parameter_BaudRateCte))
        	{
        		clParameter = clSourceParameter;
        	}
            else // Parameter OverSampling
            {
                // Get the Baudrate Parameter.
                clParameter = this.getParameter(Parameter_BaudRateCte);
            }
            if (clParameter != null)
            {
                dBaudRate = decodeString(clParameter.getCurrentValue());
                // This range is the one written by verifyMinMaxBaudRate, so that method must run
                // first. When OverSampling is the source, it is BaudRate that gets tested. An
                // out-of-range value is listed invalid, once, and returned; an invalid one now in
                // range is made valid again, unlisted and returned.
                if ((dBaudRate < clParameter.getMin())
                  || (dBaudRate > clParameter.getMax()))
                {
                	// Set it to invalid.
                	if (!m_clParamInvalidNameList.contains(clParameter.getName()))
                	{
                        m_clParamInvalidNameList.add(clParameter.getName());	
                	}

                    // Show the value in the parameter table.
                	clUpdateParam = new ArrayList<Parameter>();
                	clUpdateParam.add(clParameter);
                	clParameter.setValid(false);	 
                }
                else if (!clParameter.getValid())
                {
                	clParameter.setValid(true);
                	m_clParamInvalidNameList.remove(clParameter.getName());
                	clUpdateParam = new ArrayList<Parameter>();
                	clUpdateParam.add(clParameter);
                }
            }
        }

        return clUpdateParam;
    }

    
    /**
     * Set value of the Smartcard Prescaler parameter.
     * This function is called by all the parameters linked to this change.
     *
     * clSourceParameter is the Prescaler parameter.
     * clSource2Parameter is the ClockPrescaler parameter (may be null).
     */ 
    public List<Parameter> verifyValuePrescaler(Component clParent, 
    		                                    Parameter clSourceParameter,
    		                                    Parameter clSource2Parameter,
    		                             	    boolean bFirstVerify)
    {
        List<Parameter> clUpdateParam = null;
        
        int iClockPrescaler = 1;

        double dIpClockFrequency=0;

        String sModeName="";
		String sErrorSentence="";
		String sPrescaler="";
		
        // Only the first mode in the set is looked at. Outside SmartCard_With_Clock, or with no
        // clock frequency, nothing is checked and null is returned.
        if (!m_clIp.getModesSet().isEmpty())
        {
            sModeName = ((Mode) m_clIp.getModesSet().get(0)).getInternalName();
        }
        
        // Check only on SmartCard mode
        if (sModeName.equals(Mode_SmartCardWithClockCte))
        {
            // Get Clock Frequency.
            if (m_clRccService != null)
            {
                dIpClockFrequency = m_clRccService.getClockFrequency(m_clIp.getInstanceName());
            }
            
        	// Verify Frequency.
            if (dIpClockFrequency > 0)
            {
                // Both prescalers are first cleared of their invalid state and list entries, so
                // each call judges the current pair afresh.
                if (!clSourceParameter.getValid())
                {           
                   clSourceParameter.setValid(true);
                   int iIndex = m_clParamInvalidNameList.indexOf(clSourceParameter.getName());
                   if (iIndex != -1)
                   {
                        m_clParamInvalidNameList.remove(iIndex);
                   }
                }
                if (clSource2Parameter != null)
                {
                    if (!clSource2Parameter.getValid())
                    {           
                       clSource2Parameter.setValid(true);
                       int iIndex = m_clParamInvalidNameList.indexOf(clSource2Parameter.getName());
                       if (iIndex != -1)
                       {
                            m_clParamInvalidNameList.remove(iIndex);
                       }
                    }
                }
                
                // Check Source 1 Prescaler.
                int iPrescaler=decodeString(clSourceParameter.getCurrentValue());
         	    // Get the Source 2 Prescaler.
                if (clSource2Parameter != null)
                {
             	    String sClockPrescaler=clSource2Parameter.getCurrentValue().replaceAll("[^0-9]", "");
             	    // A divider of 0 is logged and ignored, leaving iClockPrescaler at 1 so the
             	    // divisions below stay finite.
             	    if (sClockPrescaler.equals("0"))
             	    {
             	        log.error("ClockPrescaler cannot be 0!");
             	    }
             	    else
             	    {
            	        // Only the digits are kept before decoding.
            	        iClockPrescaler = decodeString(sClockPrescaler);
             	    }
                }
                // If correct value.
                sPrescaler=clSourceParameter.getCurrentValue();
                int iMaxClock=(int)clSourceParameter.getMax();

                // With a ClockPrescaler the four-argument check is used, so its message can also
                // suggest a larger divider.
                if (clSource2Parameter != null)
                {
                    sErrorSentence=this.verificationPrescaler(dIpClockFrequency,iPrescaler,iMaxClock,iClockPrescaler);
                }
                else
                {
                    sErrorSentence=this.verificationPrescaler(dIpClockFrequency,iPrescaler,iMaxClock);
                }
                
                m_clIp.getParameter(Parameter_PrescalerCte);
                m_clIp.getRefParameter(clSourceParameter.getName());                               
                
                // Verify is correct -> do nothing.
                if (sErrorSentence.isEmpty())
                {
                    // Show the value in the parameter table.
                    clUpdateParam = new ArrayList<Parameter>();
                    // On success both parameters are returned so the table shows them as valid
                    // again.
                    clUpdateParam.add(clSourceParameter);
                    if (clSource2Parameter != null)
                    {
                        clUpdateParam.add(clSource2Parameter);
                    }
                }
                // Verify is incorrect -> invalidate parameter !!!
                if (!sErrorSentence.isEmpty())
                {
                    // Set it to invalid.
                    if (clSourceParameter.getHasCheck())
                    {
                        // Only parameters with getHasCheck set are invalidated and returned.
                        clSourceParameter.setValid(false);
                        m_clParamInvalidNameList.add(clSourceParameter.getName());	

                        // Show the value in the parameter table.
                        clUpdateParam = new ArrayList<Parameter>();
                        clUpdateParam.add(clSourceParameter);
                    }
                }
                if (clSource2Parameter != null)
                {
                    // Verify is incorrect -> invalidate parameter !!!
                    if (!sErrorSentence.isEmpty())
                    {
                   	    // Set it to invalid.
                    	if (clSource2Parameter.getHasCheck())
                    	{
                    	    clSource2Parameter.setValid(false);
                    	    if (clUpdateParam == null)
                    	    {
                    	        clUpdateParam = new ArrayList<Parameter>();
                    	    }
                    	    m_clParamInvalidNameList.add(clSource2Parameter.getName());	
                    	
                    	    // Show the value in the parameter table.
                    	    clUpdateParam.add(clSource2Parameter);
                    	}
                    }
                }
                // Set the Calculated Speed parameter.
                String sValue;
                // With Prescaler 0 the speed is shown as a formula text instead of dividing by
                // zero.
                if (iPrescaler==0)
                {
                   sValue=dIpClockFrequency+"/ ("+sPrescaler+" * 2) Hz";
                }
                else
                {
                   // Example: 80 MHz, ClockPrescaler 2 and Prescaler 4 give 80e6/2/8 = 5000000,
                   // shown as "5.0 MHz".
                   double dBaudRate=dIpClockFrequency/iClockPrescaler/(iPrescaler*2);
                   sValue=valueHelpString((int)dBaudRate, "Hz");
                }
		        // Set the calculated baudrate of the clock.
                Parameter clParameter=this.getParameter(Parameter_CalcSpeedCte);
                // The speed is written only when its text changes, so an unchanged speed adds
                // nothing to the returned list. The RefParameter default is kept equal to the
                // shown text.
                if (!clParameter.getCurrentValue().equals(sValue))
                {
                	clParameter.setCurrentValue(sValue);
                	RefParameter refParam=m_clIp.getRefParameter(clParameter.getName());
                	refParam.setDefaultValue(sValue);
                	if (clUpdateParam == null)
                	{
                		clUpdateParam=new ArrayList<Parameter>();
                	}
                	clUpdateParam.add(clParameter);
                }
            }
        }
        
        return clUpdateParam;
    }
    
        
    /**
     * Set the min and max baudrate value parameter in function of modes and
     * types of USART.
     * 
     * baudRate is the BaudRate parameter to update.
     */
    public void verifyMinMaxBaudRate(Parameter baudRate)
    {	
        double dValueDiv;
        double dValueDiv2;
        
        double dOverSample = 16;
        // The default 1.0 means oversampling by 16 in the last family branch, where the
        // OverSampling value can raise it to 2.0. The STM32F413/F423 branch resets it to 0.0,
        // because its formula uses 2 - coefficient.
        double coefficient = 1.0;

        String sModeName = "";
        
        int iPrescaler = 1;

        RefParameter clRefParam = m_clIp.getRefParameter(Parameter_BaudRateCte);
        Parameter clPrescalerParameter = this.getParameter(Parameter_ClockPrescalerCte);

        // Get the IP clock frequency.
        double frequency = m_clRccService.getClockFrequency(m_clIpInstanceName);

        if (clPrescalerParameter != null)
        {
       	   String sClockPrescaler=clPrescalerParameter.getCurrentValue().replaceAll("[^0-9]", "");
       	   // Only the digits are kept before decoding.
           iPrescaler = decodeString(sClockPrescaler);
           // The kernel frequency is divided by ClockPrescaler before any bound is derived. A
           // divider text without digits decodes to 0 and makes the frequency infinite.
           frequency = frequency / iPrescaler;
        }
        
        // Without a BaudRate RefParameter no bound is computed and the GUI parameter keeps its
        // current range.
        if (clRefParam != null)
        {
            if (!m_clIp.getModesSet().isEmpty())
            {
                sModeName = ((Mode) m_clIp.getModesSet().get(0)).getInternalName();
            }
     		
            if (m_clIp.getName().equalsIgnoreCase("LPUART"))
            {
                if (m_clRccService != null)
                {
                    // LPUART bounds are max f/3 and min f/4096. Example without LSE at 32 MHz: max
                    // 10666666, min 7812.5 rounded up to 7813.
                    dValueDiv = frequency / 3;
                    dValueDiv2 = frequency / 4096;
               	
                    IP clRccIp=MxSystem.getMxMcu().getIP("RCC");
                    String sInstanceName = m_clIp.getInstanceName();
                    // With LSE as kernel clock the bounds are limited to 300..9600: max is the
                    // smaller of 9600 and f/3, min the larger of 300 and f/4096. Example: at 32768
                    // Hz f/3 = 10922, so max is 9600, and f/4096 = 8, so min is 300.
                    if (clRccIp.parser.checkCondition(sInstanceName + "SourceLSE") || clRccIp.parser.checkCondition(sInstanceName + "CLKSOURCE_LSE"))
             	    {
             	        if (dValueDiv > 9600)
             	        {
             	            clRefParam.setMax(9600);
             	        }
             	        else
             	        {
             	            clRefParam.setMax((int)dValueDiv);
             	        }
             	
             	        if (dValueDiv2 < 300)
             	        {
             	            clRefParam.setMin(300);
             	        }
             	        else
             	        {
             	            clRefParam.setMin((int)dValueDiv2);
             	        }
             	    }
                    else
                    {
                        clRefParam.setMax((int)dValueDiv);
               	        if (frequency % 4096 == 0)
                        {
                            clRefParam.setMin(dValueDiv2);
                        }
                        else
                        {
                            clRefParam.setMin((int)dValueDiv2 + 1);
                        }
                    }
                }
            }
            else if (!((MxSystem.getMxMcu().getFamily().contains("STM32F3"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32H7"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32F0"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32G0"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32C0"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32G4"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32F7"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32L0"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32L5"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32H5"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32U5"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32U0"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32WBA"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32WB"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32WB0"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32WL"))
                    || (MxSystem.getMxMcu().getFamily().contains("STM32WL3"))))
            {
                if (MxSystem.getMxMcu().getFamily().contains("STM32F1"))
                {
                    if (m_clRccService != null)
                    {
                        // Example: 72 MHz gives max 4500000 and min 72e6/65520 = 1098.9, rounded
                        // up to 1099 (65520 = 16*4095).
                        dValueDiv = frequency / 16;
                        dValueDiv2 = frequency / 65520;
                        
                        clRefParam.setMax((int)dValueDiv);
                        // An exact quotient is kept. Otherwise the bound is rounded up, since
                        // truncating would allow a rate below the slowest one the largest divider
                        // reaches.
                        if (frequency % 65520 == 0)
                        {
                            clRefParam.setMin(dValueDiv2);
                        }
                        else
                        {
                            clRefParam.setMin((int)dValueDiv2 + 1);
                        }
                    }
                }
                else if ((MxSystem.getMxMcu().getName().contains("STM32F413"))
                        || (MxSystem.getMxMcu().getName().contains("STM32F423")))
                {
                    if (m_clRccService != null)
                    {
                        // Oversampling by 16 by default.
                        coefficient = 0.0;
                        // Oversampling by 8 is read only in these three modes; every other mode
                        // keeps the by-16 bounds.
                        if (sModeName.equals(Mode_AsynchronousCte)
                                || sModeName.equals(Mode_HalfduplexCte)
                                || sModeName.equals(Mode_MultiprocessorCte))
                        {
                        	// Get OverSampling
                            Parameter clParameter = this.getParameter(Parameter_OverSamplingCte);
                            if (clParameter != null && clParameter.getCurrentValue().contains("8"))
                            {
                                coefficient = 1.0;
                            }
                        }
                        // Oversampling is 8*(2-COEF), COEF being 0 (by 16) or 1 (by 8).
                        // BaudRate Min = Freq/(8*(2-COEF)*4095) = Freq/65520 or Freq/32760
                        dValueDiv = frequency / (8 *(2-coefficient));
                        dValueDiv2 = frequency / (8 * (2-coefficient) * Mantissa_MaximumCte);
                        if ((frequency % (8*(2-coefficient)*Mantissa_MaximumCte) == 0))
                        {
                            clRefParam.setMin(dValueDiv2);
                        }
                        else
                        {
                            clRefParam.setMin((int)dValueDiv2 + 1);
                        }
                        
                        if (sModeName.equals(Mode_IrDACte))
                        {
                            clRefParam.setMax(115200);
                        }
                        else
                        {
                            clRefParam.setMax((int)dValueDiv);
                        }
                    }
                }
                else
                {
                    if (m_clRccService != null)
                    {
                        // IrDA and LIN never read OverSampling, so dOverSample stays 16 throughout
                        // this branch.
                        if (sModeName.equals(Mode_IrDACte)|sModeName.equals(Mode_LinCte))
                        {
                            if ((MxSystem.getMxMcu().getFamily().contains("STM32L4"))
                                    |(MxSystem.getMxMcu().getFamily().contains("STM32F46"))
                                    |(MxSystem.getMxMcu().getFamily().contains("STM32F47")))
                            {
                                // Example: 84 MHz gives 1281.8, so the min becomes 1282.
                                dValueDiv = frequency / 65535;
                                if (dValueDiv > Math.floor(dValueDiv))
                                {
                                    clRefParam.setMin((int)(Math.floor(dValueDiv) + 1));
                                }
                                else
                                {
                                    clRefParam.setMin(dValueDiv);
                                }
                            // 65535 = 2*2^15-1
                            }
                            else
                            {
                                if (MxSystem.getMxMcu().getFamily().contains("STM32F4"))
                                {
                                    dValueDiv = frequency / (dOverSample * Mantissa_MaximumCte);
                                    if (dValueDiv > Math.floor(dValueDiv))
                                    {
                                        clRefParam.setMin((int)(Math.floor(dValueDiv) + 1));
                                    }
                                    else
                                    {
                                        clRefParam.setMin(dValueDiv);
                                    }
                                // 4095 = 2^12 -1         
                                }
                                else
                                {
                                    clRefParam.setMin(9600);
                                }
                            }  
                            if (sModeName.equals(Mode_LinCte))
                            {
                                dValueDiv = frequency / dOverSample;
                                clRefParam.setMax((int)dValueDiv);
                            }
                            else
                            {
                                clRefParam.setMax(115200);
                            }
                        }
                        else
                        {
                            if (sModeName.equals(Mode_AsynchronousCte)
                                    || sModeName.equals(Mode_HalfduplexCte)
                                    || sModeName.equals(Mode_MultiprocessorCte))
                            {
                                Parameter clParameter = this.getParameter(Parameter_OverSamplingCte);
                                // Get OverSampling
                                if (clParameter != null && clParameter.getCurrentValue().contains("8"))
                                {
                                    dOverSample = 8;
                                }
                            }
                            // BaudRate=(fCK)/(DIV_Mantissa*dOverSample+DIV_Fraction);
                            // Freq/16/4095=Freq/65520 or Freq/32760 (BaudRate Min)
                            // dOverSample = 8 (1) Or 16 (0)
                            dValueDiv = frequency / dOverSample;
                            dValueDiv2 = frequency / (dOverSample * Mantissa_MaximumCte);
                            clRefParam.setMax((int)dValueDiv);
                            if (dValueDiv2 > Math.floor(dValueDiv2))
                            {
                                clRefParam.setMin((int)(Math.floor(dValueDiv2) + 1));
                            }
                            else
                            {
                                clRefParam.setMin(dValueDiv2);
                            } 
                        }
                    }
                }
            }
            else
            {
                if (m_clRccService != null)
                {
                    if (sModeName.equals(Mode_AsynchronousCte)
                            || sModeName.equals(Mode_HalfduplexCte)
                            || sModeName.equals(Mode_MultiprocessorCte))
                    {
                        Parameter clParameter = this.getParameter(Parameter_OverSamplingCte);
                        // Get OverSampling
                        if (clParameter != null && clParameter.getCurrentValue().contains("8"))
                        {
                            coefficient = 2.0;
                        }
                    }
                    // BaudRate=coefficient*fCK/BRR;
                    // Freq/16=Freq/16 (BaudRate Max)
                    // coefficient = 2 (1) Or 1 (0)
                    dValueDiv = coefficient*frequency / 16;
                    if (coefficient == 1)
                    {
            	        dValueDiv2 = coefficient*frequency / 65535;
        	            if (coefficient*frequency % 65535 == 0)
                        {
                            clRefParam.setMin(dValueDiv2);
                        }
                        else
                        {
                            clRefParam.setMin((int)dValueDiv2 + 1);
                        }
                    }
                    else
                    {
            	        dValueDiv2 = coefficient*frequency / 65527;
            	        if (coefficient*frequency % 65527 == 0)
                        {
                            clRefParam.setMin(dValueDiv2);
                        }
                        else
                        {
                            clRefParam.setMin((int)dValueDiv2 + 1);
                        }
                    }

                    // IrDA caps the max at 115200 but never raises it above coefficient*f/16.
                    if (sModeName.equals(Mode_IrDACte))
                    {
                        if (dValueDiv < 115200)
                        {
                            clRefParam.setMax((int)dValueDiv);
                        }
                        else
                        {
                        	clRefParam.setMax(115200);
                        }
                    }
                    else
                    {
                        clRefParam.setMax((int)dValueDiv);
                    }
                }
            }

            // Attribute the value.
            baudRate.setMin(clRefParam.getMin());
            // The GUI parameter takes the same min, max and their strings as the RefParameter, hex
            // fields included.
            baudRate.setMinString(clRefParam.getMinString());
            baudRate.setMax(clRefParam.getMax());
            baudRate.setMaxString(clRefParam.getMaxString());
        	baudRate.setMinHex(clRefParam.getMinString());
        	baudRate.setMaxHex(clRefParam.getMaxString());
        }
    }

    
    /**
     * Determine if the baudrate parameter is correct.
     *
     * @param dClockFrequency
     *        Clock Frequency or IP Frequency.
     * @param dBaudRate
     *        Baudrate set by the user.
     * @param clockPrescaler
     *        if the value is not set -> 1. 
     * @param dOverSample
     *        if the oversample is not set -> 16.
     * @param bOverSample
     *        if the gui has changed the oversample value. (return corrected value)
     * @param bDisplay
     *        if an error must be displayed
     * @return
     *        "" -> if the value is correct
     *        n -> an error was found
     */
    private String verificationBaudRate(Component clParent,
    		                            double dClockFrequency,
                                        double dBaudRate,
                                        int clockPrescaler,
                                        double dOverSample,
                                        boolean bOverSample,
                                        boolean bDisplay)
    {
        double dRealBaudRate;
        
        double dLimitBaudRate = 0;

        String sLimitSentence = "high";
        String sAdviceSentence = "Minimum";
        String sErrorSentence = "";
        
        if (m_clIp.getName().equalsIgnoreCase("LPUART"))
        {
        	// The LPUART divider is 256*f/baud truncated to an integer. Example: 32768 Hz at 9600
        	// baud gives 873.8, kept as 873, so the real rate is about 9609 (+0.09%).
        	double dLPUartDiv = 256*dClockFrequency/dBaudRate;
            int iLPUartDiv = (int)dLPUartDiv;
        	dRealBaudRate = 256*dClockFrequency/iLPUartDiv;
        }
        else //  Other families (with fractional part).
        if (!((MxSystem.getMxMcu().getFamily().contains("STM32F3")
               || MxSystem.getMxMcu().getFamily().contains("STM32F0")
               || MxSystem.getMxMcu().getFamily().contains("STM32L0"))))
        {
            // USARTDIV keeps a fraction in steps of 1/dOverSample. Example: 8 MHz, prescaler 1,
            // oversampling 16 and 115200 baud give 4.340. That is mantissa 4 and fraction
            // round(5.44) = 5, so the real divider is 4.3125 and the real rate about 115942
            // (+0.64%).
            double dUsartDiv = dClockFrequency / clockPrescaler / (dOverSample * dBaudRate);
            int iUsartMantissa = (int)dUsartDiv;
            int iUsartFraction = (int)Math.round(dOverSample*(dUsartDiv-iUsartMantissa));
            double dRealDiv = iUsartMantissa + (iUsartFraction/dOverSample);
	        dRealBaudRate = (dClockFrequency / clockPrescaler / (dOverSample * dRealDiv));
	    }
        else  // STM32F3, STM32F0, STM32L0 (without fractional part).
        {
        	if (dOverSample > 8)
        	{
                int realDiv = (int) Math.round(dClockFrequency /dBaudRate);
		        dRealBaudRate = dClockFrequency/realDiv;
           	}
        	else
        	{
                // With oversampling by 8 the divider is taken on twice the clock. Its low four
                // bits are shifted right by one and added back to the high bits. Example: div 139
                // (0x8B) keeps 0x80 and adds 0xB >> 1 = 5, giving 133.
                int div = (int) Math.round(2*dClockFrequency /dBaudRate);
            	// The low 4 bits are shifted right by one.
            	int brr0_3 = (div & 0x000F)>>1;
            	int realDiv = (div & 0xFFF0) + brr0_3;
                dRealBaudRate = 2*dClockFrequency/realDiv;
        	}
        }
        
        // A deviation beyond 1% either way only raises a warning dialog, and the message is
        // cleared after display. So this method returns an empty string and never marks the value
        // invalid itself.
        double dErrorPercent = ((dRealBaudRate - dBaudRate) / dBaudRate) * 100;
        if ((dErrorPercent > ErrorPercent_MaximumCte) || (dErrorPercent < -ErrorPercent_MaximumCte))
        {
            String sValue = valueHelpString((int)dRealBaudRate, "Bits/s");
    		// The warning is shown only for user edits (bDisplay) and a positive rate. A BaudRate
    		// that decoded to 0 makes the divisions above infinite or NaN, and this guard keeps
    		// that out of the dialog.
    		if (bDisplay && dBaudRate > 0)
    		{
                sErrorSentence =
                        "Real BaudRate setted in the BRR register is : " + sValue +
                        ". This Error is " + String.format("%+2.2f",dErrorPercent) + "%.";
                JOptionPane.showMessageDialog(clParent, sErrorSentence, "Parameter Warning", JOptionPane.WARNING_MESSAGE);
        		sErrorSentence = "";
    		}
        }
        return sErrorSentence;
    }
    
    /**
     * Determine if the prescaler parameter is correct.
     *
     * @param dIpClockFrequency
     *        IP Clock Frequency.
     * @param iPrescaler
     *        Prescaler Value set by the user.
     * @return
     *        "" -> no error
     *        n -> an error was found
     */
    public String verificationPrescaler( double dIpClockFrequency, int iPrescaler, int iMax)
    {
        double dOutClockFreq;
        String sErrorSentence="";

        // The output clock is f/(2*prescaler). A prescaler of 0 gives an infinite value and is
        // always reported.
        dOutClockFreq = dIpClockFrequency / (iPrescaler*2);
        //5Mhz max and with at least one divider
        if (dOutClockFreq>SmartCardClock_MaximumCte)
        {
        	// This is the smallest prescaler that keeps the output at or below 5 MHz, rounded up
        	// unless exact. Example: 80 MHz with prescaler 4 gives 10 MHz; the minimum is
        	// 80e6/5e6/2 = 8.
        	double dRealDiv=dIpClockFrequency/SmartCardClock_MaximumCte/2;
            int iMinPrescaler = (int)dRealDiv; 
            if (iMinPrescaler != dRealDiv)
            {
            	iMinPrescaler++;
            }
            // This value is < 5Mhz
            sErrorSentence =
                    "With this Presaler value and "+ m_clRccService.getClockName(m_clIpInstanceName)+" Clock Frequency ("+
                    valueHelpString((int)dIpClockFrequency, "Hz") +
                    "), SmartCard Clock Frequency is at " + valueHelpString((int)dOutClockFreq, "Hz")+".\n"+
                    "The Maximum Frequency for this Clock is "+ valueHelpString((int) SmartCardClock_MaximumCte, "Hz")+". "+
                    "Please set Prescaler between " + iMinPrescaler+" and "+ valueHelpString(iMax,"")+".";
        }
        return sErrorSentence;
    }
    
    /**
     * Determine if the prescaler parameter is correct, along with the
     * clockPrescaler parameter.
     * 
     * @param dIpClockFrequency
     *        IP Clock Frequency.
     * @param iPrescaler
     *        Prescaler Value set by the user.
     * @param iMax
     *        The maximum of the prescaler.
     * @param iClockPrescaler
     *        The clock prescaler divider.
     * @return
     *        "" -> no error
     *        n -> an error was found
     */
    public String verificationPrescaler( double dIpClockFrequency, int iPrescaler, int iMax, int iClockPrescaler)
    {
        double dOutClockFreq;
        String sErrorSentence="";

        dOutClockFreq = dIpClockFrequency / iClockPrescaler / (iPrescaler*2);
        //5Mhz max and with at least one divider
        if (dOutClockFreq>SmartCardClock_MaximumCte)
        {
        	// Two separate suggestions are built: the prescaler needed with the current
        	// ClockPrescaler, and the ClockPrescaler needed with the current prescaler. Example:
        	// 80 MHz, ClockPrescaler 2 and prescaler 2 give 10 MHz; both minimums come out as 4.
        	double dRealDiv=(dIpClockFrequency/SmartCardClock_MaximumCte/2)/iClockPrescaler;
        	double dRealDiv1=(dIpClockFrequency/SmartCardClock_MaximumCte/2)/iPrescaler;
            int iMinPrescaler = (int)dRealDiv;
            int iMinPrescaler1 = (int)dRealDiv1;
            if (iMinPrescaler != dRealDiv)
            {
            	iMinPrescaler++;
            }
            if (iMinPrescaler1 != dRealDiv1)
            {
            	iMinPrescaler1++;
            }
            // This value is < 5Mhz
            sErrorSentence =
                    "With this Presaler value and "+ m_clRccService.getClockName(m_clIpInstanceName)+" Clock Frequency ("+
                    valueHelpString((int)dIpClockFrequency, "Hz") +
                    "), SmartCard Clock Frequency is at " + valueHelpString((int)dOutClockFreq, "Hz")+".\n"+
                    "The Maximum Frequency for this Clock is "+ valueHelpString((int) SmartCardClock_MaximumCte, "Hz")+". "+
                    "Please set Prescaler between " + iMinPrescaler +" and "+ valueHelpString(iMax,"")+
                    " or set ClockPrescaler divider greater than "+ iMinPrescaler1+".";
        }
        return sErrorSentence;
    }
    
    /**
     * Get the interface parameter.
     * @param sParameterName
     *        Parameter name.
     * @return
     *        null if the parameter doesn't exist.
     */
    public Parameter getParameter(String sParameterName)
    {
        Parameter clParam = null;
        List<Parameter> clParamList = m_clParameterManager.getIpParameters();
        
        // Linear search by exact name; the first match wins and null means no such parameter.
        for (int iIndex=0; iIndex<clParamList.size() && clParam==null; iIndex++ )
        {
            if (clParamList.get(iIndex).getName().equals(sParameterName))
            {
                clParam = clParamList.get(iIndex);
            }
        }
        return clParam;
    }
    
    /**
     * Decode a string.
     * 
     * @param sValue
     *        : the string to decode. If null or empty return 0.
     * @return
     *        The Integer value 0 by default
     */
    private Integer decodeString(String sValue)
    {
        Integer clValue = null;
    	if (sValue == null)
    	{
    		return 0;
    	}
        try
        {
        	// Integer.decode also accepts "0x" or "#" hex and reads a leading zero as octal, so
        	// "010" gives 8 and "09" fails. Any text it rejects, including text with no digits,
        	// becomes 0.
        	clValue = Integer.decode(sValue);
        }
        catch (NumberFormatException clException)
        {
        	clValue = 0;
        }
		return clValue;
    }
    
    /**
     * Transform the value to a String with its unit.
     * 
     * @param iValue
     *        Value decoded.
     * @param sUnit
     *        Unit use for the transform.
     * @return
     *        String result.
     */
    private String valueHelpString(int iValue, String sUnit)
    {
    	float fValue;
        String sFinalText = String.valueOf(iValue);

        if (sUnit == null)
        {
        	sUnit = "";
        }
        // With a unit the value is scaled to K or M by float division. Examples: 115200 with
        // "Bits/s" gives "115.2 KBits/s", and 5000000 with "Hz" gives "5.0 MHz". With no unit the
        // bare integer is returned, e.g. "4095".
        if (!sUnit.isEmpty())
        {
        	sFinalText += " " + sUnit;
        	fValue = iValue;
        	if (fValue >= 1000000)
        	{
        		fValue = fValue/1000000;
        		sFinalText = fValue + " M" + sUnit;
        	}
        	else
        	{
        		if (fValue >= 1000)
        		{
        			fValue = fValue/1000;
        			sFinalText = fValue + " K" + sUnit;
        		}
        	}
        }
        return sFinalText;
    }
    
    /**
     * Get the max clock frequency of the current IP instance (clock used by USART/UART).
     * If no clock parameter is found, it returns 0.
     *
     * @return
     *         The clock frequency found.
     */
    protected double getClockValue()
    {
    	boolean bFound = false;
    	int iIndex = 0;
	    double dValue = 0;
	    
	    // Get the max clock frequencies.
	    HashMap clIpClockFrequencies = m_clRccService.getClockMaxFrequencies(m_clIp.getInstanceName());
	    String sClockName = "USATRClocksFreq_Value";
	    List<RefParameter> clRefParamList = m_clRccService.getRefParamsByIpOwner(m_clIp.getInstanceName());
	    // The first RefParameter of this instance whose name contains sClockName supplies the key
	    // into the max-frequency map. With none, 0 is returned.
	    while (!bFound && iIndex < clRefParamList.size())
	    {
            RefParameter clRefParam = clRefParamList.get(iIndex++);
            if (clRefParam.getName().contains(sClockName))
            {
	    	    dValue = (Double)clIpClockFrequencies.get(clRefParam);
	    	    bFound = true;
	        }
	    }
	    return dValue;
    }
    
    /**
     * @return the ip.
     */
    public IP getIp()
    {
        return m_clIp;
    }    
    
    /**
     * Verify if the auto baudrate is correct to remove the baudrate error.
     * 
     * In Autobaudrate this error is allowed.
     */
    public void verifyAutoBaudrate()
    {
        Parameter clParameter = this.getParameter(Parameter_AutoBaudrateCte);
        if (this.isErrorDetected())
        {
            // With an enabled value a BaudRate error is tolerated, so one BaudRate entry is
            // dropped from the invalid list. The parameter's own valid flag is left as it is.
            if (clParameter.getCurrentValue().contains("ENABLE"))
            {
            	if (m_clParamInvalidNameList.contains(Parameter_BaudRateCte))
            	{
                    m_clParamInvalidNameList.remove(Parameter_BaudRateCte);            		
            	}
            }
        }
    }
}
