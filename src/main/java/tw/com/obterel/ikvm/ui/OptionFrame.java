/*
 * Builds and keeps the widgets and state for two option pages, a language chooser and a LAN
 * flow-control speed selector, in fields instead of adding them to this frame. setNewLang and
 * setVideoStreamSpeed push the chosen values to the parent's video pane by casting parent to
 * Viewer, so they need a Viewer parent. The last applied values are saved so that
 * BackToCurrentLang, resotreVideoStreamSpeed and BackToCurrentVideoStreamSpeed can put the widgets
 * back after an unapplied change. Several public methods return new empty components or constants
 * instead of state.
 */
package tw.com.obterel.ikvm.ui;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.bean.OptionInfo;

public class OptionFrame extends JFrame {

	JFrame parent;
	InfoRepository infoRepository;
	OptionInfo optionInfo;
    boolean adjustVideo;

    JPanel languageTabPanel;
	JPanel langSelectionPanel;
	JComboBox langBox;
    JLabel langLabel;
    String[] UIString;
    boolean langChanged;
    int saveLangSelectedIndex;
    /**
     * 255 means no index has come from the server yet; because it differs from any normal
     * selection, the first setNewLang call applies the language.
     */
    public int org_lang_type_idx=255;
    public int org_kb_lang_idx;

    public int kbLayoutSelect;

	private JPanel speedPanel;
	private JPanel streamSelectionPanel;
    JPanel videoStreamCtrlTabPanel;
    private JComboBox lanSpeedBox;
    protected JLabel lanSpeedLabel;
    protected JCheckBox enableLanFlowCtrl;
    int saveVideoStreamSpeedIndex;
    private boolean isLanFlowCtrl;

    /**
     * Order matters: setVideoStreamSpeed maps indices 0, 1 and 2 of this list to its byte rates.
     */
    private String[] lanSpeedType = { "256K Cable/DSL", "T1", "T2" };
		
	OptionFrame(JFrame parent, InfoRepository infoRepository,
            OptionInfo optionInfo, boolean adjustVideo)
	{
		this.setTitle("Options");
		this.parent = parent;
		this.infoRepository = infoRepository;
		this.optionInfo = optionInfo;
		this.adjustVideo = adjustVideo;
        // Entries are ordered to match the index mapping in setkbLayoutComboBox.
        kbLayoutComboBox = new JComboBox(new String[]{"English","Chinese (traditional)", "Japanese","Germany","French","Spanish","Korean","Italian","United Kingdom","Swiss"});	
        constructLangPanel();
        constructVideoStreamCtrlPanel();
    }

	
	/**
	 * Records the server's language and keyboard layout indices; setNewLang compares against the
	 * first and sends the second along with it.
	 */
	public void SetLangTypeIdxFromServer(int lang_idx, int kb_lang_idx){
	    org_lang_type_idx=lang_idx;
        org_kb_lang_idx=kb_lang_idx;	
	}
	
	public void processOptionInfo(){
		;
	}
	
	public JTabbedPane getTabbedPane(){
		return new JTabbedPane();
	}
	
	public JPanel getButtonPane(){
		return new JPanel();
	}
	
	/**
	 * Each call builds a new SettingPanel and passes this frame to it.
	 */
	public SettingPanel getSettingPane(){
	 	return new SettingPanel(parent, this, optionInfo); 	
	}
	
	/**
	 * Reports false on every call.
	 */
	public boolean isFrameVisible(){
            return false;
	}
	
	public void changeUILanguage(String[] UIString){
	}
	
	private void constructLangPanel()
	{
		langChanged = false;
        languageTabPanel = new JPanel(new GridLayout(3,1));
        langSelectionPanel = new JPanel();
		langSelectionPanel.setBorder(BorderFactory.createTitledBorder(null,"Language Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
 		// Item positions here are the indices passed to infoRepository.getUIString and sent to the
 		// server.
 		langBox = new JComboBox(infoRepository.getLangType());
		// Only records that the selection moved; nothing is applied until setNewLang.
		langBox.addItemListener(new ItemListener(){
                                    public void itemStateChanged(ItemEvent e){
                                        langChanged = true;
                                    }
                                });
        
        langLabel = new JLabel("Language Setting");
		langSelectionPanel.add(langLabel);
		langSelectionPanel.add(langBox);
		
        languageTabPanel.add(langSelectionPanel);
	}
	
	
	
	/**
	 * Applies only when the selection differs from the last applied or server index. Example: with
	 * org_lang_type_idx still 255 and index 2 selected, the strings for 2 are loaded, 2 is saved
	 * for BackToCurrentLang, and the video pane is relabelled and sent 2 with org_kb_lang_idx; a
	 * second call with 2 still selected does nothing.
	 */
	public void setNewLang(){
        if(org_lang_type_idx!=langBox.getSelectedIndex())
        {
            org_lang_type_idx = langBox.getSelectedIndex();
            UIString = infoRepository.getUIString(langBox.getSelectedIndex());
            saveLangSelectedIndex = langBox.getSelectedIndex();
            ((Viewer)parent).getVideoPane().SetUILanguage(UIString, langBox.getSelectedIndex());
            ((Viewer)parent).getVideoPane().sendScreenUILang(saveLangSelectedIndex,org_kb_lang_idx);
		}	
	}


    /**
     * Reverts the combo box to the last applied index; if that changes the selection, the item
     * listener sets langChanged.
     */
    public void BackToCurrentLang(){
        langBox.setSelectedIndex(saveLangSelectedIndex);
    }


    /**
     * Sets the selection and the saved index without telling the video pane or updating
     * org_lang_type_idx.
     */
    public void updateLangSelect(int selectedIdx)
    {
        saveLangSelectedIndex = selectedIdx;
        langBox.setSelectedIndex(selectedIdx);		
    }



    /**
     * Reads the strings for the current selection, which may not have been applied yet.
     */
    public String[] getCurrentUIString(){
        return infoRepository.getUIString(langBox.getSelectedIndex());
    }
	
	
	
    private void constructVideoStreamCtrlPanel()
	{
        isLanFlowCtrl=false;
		videoStreamCtrlTabPanel = new JPanel();
		videoStreamCtrlTabPanel.setBorder(BorderFactory.createTitledBorder(null,"LAN Flow Control", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
        streamSelectionPanel = new JPanel(new GridLayout(2,1));
        lanSpeedBox = new JComboBox(lanSpeedType);
		lanSpeedBox.addItemListener(new ItemListener(){
                         public void itemStateChanged(ItemEvent e){    
    	                 }
        });

        enableLanFlowCtrl = new JCheckBox( "Enable Flow Control" );

        lanSpeedLabel = new JLabel("Speed");
		speedPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		speedPanel.add(lanSpeedLabel);
		speedPanel.add(lanSpeedBox);
		
        streamSelectionPanel.add(enableLanFlowCtrl);
        streamSelectionPanel.add(speedPanel);
        videoStreamCtrlTabPanel.add(streamSelectionPanel);
        
        enableLanFlowCtrl.addActionListener(new ActionListener(){
                                            public void actionPerformed(ActionEvent ae){
                                                if (ae.getSource().equals(enableLanFlowCtrl) ) {
                                                    if (enableLanFlowCtrl.isSelected()){
                                                        // enable() and disable() set the enabled state as
                                                        // setEnabled does; the speed box can be used only
                                                        // while the checkbox is ticked.
                                                        lanSpeedBox.enable();
                                                        lanSpeedBox.repaint();
                                                    }
                                                    else
                                                    {
                                                        lanSpeedBox.disable();
                                                        lanSpeedBox.repaint();
                                                    }
                                                }
                                            }
                                        });		
        // A new checkbox is enabled, so this branch runs and the speed box starts disabled,
        // matching the unticked checkbox.
        if (enableLanFlowCtrl.isEnabled()) 
        {
            lanSpeedBox.disable();
        }
	}    
    
    public void setVideoStreamSpeed()
    {
        int outgo = 0;
        // isLanFlowCtrl records the applied checkbox state for resotreVideoStreamSpeed;
        // setSelected with the same value leaves the checkbox as it is.
        isLanFlowCtrl = enableLanFlowCtrl.isSelected();
        enableLanFlowCtrl.setSelected(isLanFlowCtrl);
        if (enableLanFlowCtrl.isSelected())
        {
            lanSpeedBox.enable();
            lanSpeedBox.repaint();
        } else {
            lanSpeedBox.disable();
            lanSpeedBox.repaint();
        }
        
        if(enableLanFlowCtrl.isSelected())
        {
            // Saved for BackToCurrentVideoStreamSpeed only when flow control is on.
            saveVideoStreamSpeedIndex = lanSpeedBox.getSelectedIndex();

            // link speed in kbit/s converted to bytes
            switch (saveVideoStreamSpeedIndex)
            {
                // Index 0 gives 256*1024/8 = 32768, index 1 gives 1544*1024/8 = 197632, index 2
                // gives 3152*1024/8 = 403456, and any other index gives 0.
                case 0:
                    outgo=(256*1024)/8;
                    break;
                case 1:
                    outgo=1544*1024/8;
                    break;
                case 2:
                    outgo=3152*1024/8;
                    break;
		default:
                    outgo = 0;
            }
                ((Viewer)parent).getVideoPane().setQosEvent(outgo, 0, 10);
                System.out.println("setVideoStreamSpeed in Enabel");
                
        } else {
            // With flow control off, a rate of 0 is sent with the same other arguments.
            outgo = 0;
            ((Viewer)parent).getVideoPane().setQosEvent(outgo, 0, 10);
            System.out.println("setVideoStreamSpeed in Disabel");
        }
    }

    /**
     * Puts the checkbox and the speed box's enabled state back to the last applied setting; the
     * selected speed is restored separately by BackToCurrentVideoStreamSpeed.
     */
    public void resotreVideoStreamSpeed()
    {
        enableLanFlowCtrl.setSelected(isLanFlowCtrl);
        if (isLanFlowCtrl)
        {
            lanSpeedBox.enable();
            System.out.println("resotreVideoStreamSpeed to Enable");
        } else {
            lanSpeedBox.disable();
            System.out.println("resotreVideoStreamSpeed to Disable");
        }
    }

    /**
     * saveVideoStreamSpeedIndex stays 0 until setVideoStreamSpeed runs with flow control on.
     */
    public void BackToCurrentVideoStreamSpeed()
    {
        lanSpeedBox.setSelectedIndex(saveVideoStreamSpeedIndex);
    }
    
    public void  reloadText(){
        
    }    
   

    public JComboBox kbLayoutComboBox;
	 int k_nLanguage;
	
    /**
     * Maps layout codes 1 and 3 to 11 onto combo indices 0 to 9; for example, 5 selects index 3
     * ("Germany"). Any other code, including 2, leaves the selection unchanged. The parameter
     * shadows the k_nLanguage field, which is not set here.
     */
    public void setkbLayoutComboBox(int k_nLanguage) {
      if (k_nLanguage == 1) {
          kbLayoutComboBox.setSelectedIndex(0);	
      } else if(k_nLanguage == 3) {
          kbLayoutComboBox.setSelectedIndex(1);	
    	}  else if(k_nLanguage == 4) {
          kbLayoutComboBox.setSelectedIndex(2);
    	}else if (k_nLanguage == 5 ) {
    		kbLayoutComboBox.setSelectedIndex(3);	
    	}else if (k_nLanguage == 6 ) {
        kbLayoutComboBox.setSelectedIndex(4);	
      }else if (k_nLanguage == 7 ) {
        kbLayoutComboBox.setSelectedIndex(5);	
      }else if (k_nLanguage == 8 ) {
        kbLayoutComboBox.setSelectedIndex(6);	
      }else if (k_nLanguage == 9 ) {
        kbLayoutComboBox.setSelectedIndex(7);	
      }else if (k_nLanguage == 10 ) {
        kbLayoutComboBox.setSelectedIndex(8);	
      }else if (k_nLanguage == 11 ) {
        kbLayoutComboBox.setSelectedIndex(9);	
      }
      
    }
    
}
