[playlist]
NumberOfEntries=2
File1=http://localhost:8765/shoutcast/tone/;
Title1=Tone FM
Length1=-1
File2=http://localhost:8765/shoutcast/chime/;
Title2=Chime Radio
Length2=-1
Version=2
