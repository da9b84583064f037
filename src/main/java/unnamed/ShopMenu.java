/*
 * Holds the state of a potion shop: a two-entry buy/sell panel, a ten-entry list and per-potion
 * counts of what is being traded. setTradeMode picks which slice of the ten potions the buy list
 * shows. The refresh methods rebuild the list labels and enabled flags from the GameScreen's gold
 * and potion counts.
 */
package unnamed;

public final class ShopMenu{
    public boolean listReady=false;
    public boolean panelReady=false;
    public ScrollMenu buyPanel;
    //选择列表
    public ScrollMenu sellPanel;
    //买选取高亮框
    public ScrollMenu activePanel;
    public int firstItemIndex;
    public int visibleItemCount;
    public boolean pendingRefresh=false;
    private GameScreen game=null;
    //东西花费的总金币
    public int spentGold=0;
    //总共选择（购买）了多少瓶药剂
    public int[] purchaseCounts=null;


    public final void setTradeMode(int index){
        switch(index){
            case 1:
                firstItemIndex=0;
                visibleItemCount=3;
                break;
            case 2:
                firstItemIndex=3;
                visibleItemCount=3;
                break;
            case 3:
                firstItemIndex=6;
                // The third range starts at potion 6 with 3 or 4 entries, which stays within the
                // ten prices.
                visibleItemCount=GameScreen.randomRange(3,4);
                break;
            default:
                break;
        }
        // Clears both ready flags so the panels get rebuilt for the new range.
        panelReady=listReady=false;
    }

    public ShopMenu(GameScreen gs){
        game=gs;
        buyPanel=new ScrollMenu(2,2,2,true);
        buyPanel.items[0]="买";
        buyPanel.items[1]="卖";
        for(int i=0;i<2;i++)
            buyPanel.itemEnabled[i]=true;
        sellPanel=new ScrollMenu(5,6,10,true);
        purchaseCounts=new int[10];
    }

    /**
     * Writes into activePanel, which must first be set to a list with at least visibleItemCount
     * rows. An entry is enabled when the remaining gold covers its price: with 100 gold and 60
     * spent, a price of 50 is greyed but 30 is not.
     */
    public final void refreshBuyItems(){
        for(int i=0;i<visibleItemCount;i++){
            //显示的时候后面有数字，代表拥有的数量
            activePanel.items[i]=(new StringBuffer()).append(GameScreen.potionNames[i+firstItemIndex]).append(" ").append(purchaseCounts[i+firstItemIndex]).toString();
            if((game.gold-spentGold)>=prices[i+firstItemIndex]){
                activePanel.itemEnabled[i]=true;
            }else{
                activePanel.itemEnabled[i]=false;
            }
        }
    }

    public final void refreshSellItems(){
        for(int i=0;i<10;i++){
            sellPanel.items[i]=(new StringBuffer()).append(GameScreen.potionNames[i]).append(" ").append(game.potionCounts[i]-purchaseCounts[i]).toString();
            // A potion can be sold only while the owned count is greater than the amount already
            // chosen.
            if(game.potionCounts[i]>purchaseCounts[i])
                sellPanel.itemEnabled[i]=true;
            else
                sellPanel.itemEnabled[i]=false;
        }
    }

    public static final int prices[]={
        10,30,50,50,400,200,100,100,100,400
    };
}
