/*
 * Declares the numeric identifiers of script commands as shared constants.
 */
package com.dornefen.Other;

/**
 * Interface fields are implicitly public static final, so any class can use these as compile-time
 * constants, for example as switch case labels.
 */
public interface CScript {

    /**
     * Values run from 0 to 116, with 111 unused and 42 and 43 listed out of order; each name must
     * keep its own distinct value.
     */
    public static short say=0,var=1,exp=2,csprite=3,halt=4,showscene=5,scene=6,
            trigger=7,baplayer=8,ceffect=9,fly=10,key=11,speed=12,mem=13,event=14,
            absrand=15,status=16,rand=17,delay=18,CASE=19,dsprite=20,visible=21,
            DEFAULT=22,endswitch=23,BREAK=24,CONTINUE=25,aplayer=26,dplayer=27,tag=28,
            item=29,fetch=30,cimage=31,control=32,scenter=33,pcenter=34,face=35,
            deventregion=36,stage=37,vibra=38,playmusic=39,init=40,canimation=41,list=43,
            succeed=42,result=44,map=45,shop=46,IF=47,end=48,SWITCH=49,wait=50,xmove=51,
            xmoveto=52,ymove=53,ymoveto=54,turn=55,state=56,auto=57,free=58,pause=59,action=60,
            over=61,sserial=62,resume=63,setaction=64,screenwidth=65,screenheight=66,sendmsg=67,monster=68,
            reset=69,fight=70,level=71,skill=72,info=73,save=74,definefightshop=75,infoex=76,
            equip=77,sceneindex=78,taskstate=79,backmove=80,debug=81,splayer=82,movesprite=83,showimage=84,
            triggerrectenum=85,ceventregion=86,money=87,unknow=88,setanime=89,xymove=90,choose=91,ftext=92,
            ftextposx=93,ftextposy=94,ftextmaxline=95,ftextmaxwidth=96,fontheight=97,closewide=98,bdplayer=99,salpha=100,
            relive=101,death=102,fstop=103,string=104,changeanime=105,createplayer=106,menu=107,sflevent=108,
            enablemenu=109,load=110,maxlevel=112,hidemap=113,addpro=114,updataview=115,showimg=116;
}
