/*
 * On each action event, such as a timer tick, polls the keyboard panel: every fourth call runs
 * KVMhasFocus, the sync counter steps, checkDarkKey runs, and the keyboard is redrawn only when
 * DescribeKeyState differs from the stored state.
 */
package tw.com.obterel.ikvm.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MyTimerActionListener implements ActionListener
{
    public MyKeyboardPanel sender;
    private static int count = 0;
    
    public MyTimerActionListener(MyKeyboardPanel keyboardPanel) {
        sender = keyboardPanel;
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        int state;
        // count is static, so all instances share one cycle; the test passes once count has
        // reached 3.
        if (count++ > 2) {
            count = 0;
            sender.KVMhasFocus();
        }

        if (MyKeyboardPanel.syncDelayedTimes > 0) {
        }
        if (++MyKeyboardPanel.syncCounter >= 100)
        {
            if (MyKeyboardPanel.syncCounter >= 105)
                MyKeyboardPanel.syncCounter = 0;
        } else {
            MyKeyboardPanel.syncCounter = 0;
        }

        sender.checkDarkKey();

        state = sender.DescribeKeyState();
        if (state != sender.cCurrentKeyState)
        {
            sender.cCurrentKeyState = state;
            if (sender.getGraphics() != null)
                sender.drawKeyboard(sender.m_nLanguage, sender.getGraphics() );
        }
    }
}
