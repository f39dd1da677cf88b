2|quavelio.mirror.Studio|-|New version|A newer Mirror Studio is ready.^Update now?
#show_rate=1
promo=example.collagemaker|example.collagemaker|2|-|Get it|Later||Collage Maker|Make collages of your mirrored photos.
